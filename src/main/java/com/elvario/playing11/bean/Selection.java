/*
 * Two-player pick mapped by the Firebase Realtime Database, with points, inclusion flags and a
 * rank map; the scale factors and the key are excluded and stay local.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Selection {

	public String pid1 = "";
	public String pid2 = "";
	public long ts = 0;
	public int pt1 = 0;
	public int pt2 = 0;
	
	public boolean p1in = false;
	public boolean p2in = false;
	public Map<String,Integer> rank = new HashMap<>();

	@Exclude public float scale1 = 1f;
	@Exclude public float scale2 = 1f;

	@Exclude
	public int points() {
		// Weights each player's points, then truncates: pt1 10, pt2 7, scale1 1 and scale2 1.5
		// give 10 + 10.5 = 20.5, returned as 20.
		return (int)(pt1 * scale1 + pt2 * scale2);
	}
	
	public Selection(){}

	@Exclude
	private String key = "";
	@Exclude
	public void setKey(String key) {
		this.key = key;
	}
	@Exclude
	public String getKey() {
		return key;
	}

	@Exclude
	public boolean isValid() {
		return !key.isEmpty() && !pid1.isEmpty() && !pid2.isEmpty();
	}

	@Exclude
	public boolean hasPlayer(String pid) {
		return pid1.equals(pid) || pid2.equals(pid);
	}
}
