/*
 * Feed entry made of a type string and a URL, both defaulting to empty strings.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class Feed {

	@Exclude
	public static final String TYPE_IMAGE = "IMG";

	public String type = "";
	public String url = "";

	public Feed(){}

}
