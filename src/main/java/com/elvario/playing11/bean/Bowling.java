/*
 * Per-player bowling record mapped by the Firebase Realtime Database; position is excluded, so it
 * stays in memory only and is never stored.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class Bowling {

	@Exclude
	public int position;

	public float o;
	public int m;
	public int r;
	public int w;
	public int nb;
	public int wb;
	public float e;
	public int p;
	public int r0;
	public int r4;
	public int r6;

	public Bowling(){}
	
}
