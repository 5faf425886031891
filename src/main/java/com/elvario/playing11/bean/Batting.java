/*
 * Per-player batting record mapped by the Firebase Realtime Database; hasBatted and position are
 * excluded, so they stay in memory only.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class Batting {

	@Exclude
	public boolean hasBatted;
	@Exclude
	public int position;

	public int r;
	public int b;
	public int r4;
	public int r6;
	public float sr;
	public int p;
	public boolean no;
	public String info = "";

	public Batting(){}
	
}
