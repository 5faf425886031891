package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Group {

	public String title = "";
	public String by = "";
	public long create_ms;
	/**
	 * Member user keys; true marks a group admin, false a plain member.
	 */
	public Map<String, Boolean> members = new HashMap<>();
	/**
	 * League keys of the group; the dashboard reads only the key set and checks each league's
	 * series.
	 */
	public Map<String, Boolean> Leagues = new HashMap<>();

	/**
	 * The database key is held locally and excluded so it is not stored inside the object itself.
	 */
	@Exclude
	private String key = "";
	@Exclude
	public String getKey() {return key;}
	@Exclude
	public void setKey(String key) {this.key = key;}

	public Group() {}

}
