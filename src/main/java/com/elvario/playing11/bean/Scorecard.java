package com.elvario.playing11.bean;

import androidx.annotation.Keep;

@Keep
public class Scorecard {

	/**
	 * Unlike the other beans the key is persisted: as a match result it is the player key, as a
	 * row of League.points it is the user key (the map key there is the rank).
	 */
	public String key = "";
	public String getKey() {return key;}
	public void setKey(String key) {this.key = key;}

	public String name = "";
	/**
	 * Shown with the device locale's number format on the flipper pages, e.g. 12345 as "12,345" in
	 * an English locale.
	 */
	public int points;

	public Batting batting;
	public Bowling bowling;
	public Others other;

	public Scorecard() {}

}
