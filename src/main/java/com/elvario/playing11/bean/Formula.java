/*
 * Record of three string fields mapped by Firebase; id is excluded and stays local.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class Formula {

	@Exclude
	public String id;

	public String fd;
	public String pt;
	public String sd;

	public Formula(){}

}
