/*
 * Plain record of four public fields, kept from code shrinking by @Keep.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

@Keep
public class Others {

	public int p;
	public boolean mom;
	public float catches;
	public float runouts;

	public Others(){}

}
