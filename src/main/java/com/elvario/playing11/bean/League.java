/*
 * League record mapped by the Firebase Realtime Database, holding members, per-key points and
 * results maps, plus creation and opening times. Its excluded helpers judge state at runtime:
 * isActive asks SeriesProvider about the series, and isGlobal compares the key given to setKey
 * with the RemoteConfig series.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

@Keep
public class League {

	/**
	 * Only matches that start strictly after create_ms count; a start time equal to create_ms does
	 * not.
	 */
	@Exclude
	public boolean isPlayed(Match m) {
		return m.getTimeInMillis() > create_ms;
	}

	@Exclude
	public boolean isActive() {
		return !series.isEmpty() && SeriesProvider.getInstance().getSeries(series).isActive();
	}

	@Exclude
	public boolean isGlobal() {
		return key != null && !key.isEmpty() && key.equals(RemoteConfig.getInstance().series());
	}

	public String by = "";
	public String title = "";
	public String series = "";
	public String desc = "";
	public String leader = "";
	public long create_ms;
	public long open_ms;
	public Map<String, Boolean> members = new HashMap<>();
	public Map<String, Scorecard> points = new HashMap<>();
	public Map<String, Map<String, Integer>> results = new HashMap<>();

	@Exclude
	private String key = "";
	@Exclude
	public String getKey() {return key;}
	@Exclude
	public void setKey(String key) {this.key = key;}

	public League() {}


}
