/*
 * Plain data holder for a notice's title and content, kept from code shrinking.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

@Keep
public class Notice {

	public String title;
	public String content;

	public Notice(){}

}
