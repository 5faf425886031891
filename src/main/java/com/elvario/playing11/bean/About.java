/*
 * Plain data holder for a title and content, kept from code shrinking.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

@Keep
public class About {

	public String title;
	public String content;

	public About(){}

}
