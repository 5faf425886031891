/*
 * Settings holder whose field initialisers act as defaults until something overwrites them, so a
 * fresh instance already carries hours, minutes, limits and a series name.
 */
package com.elvario.playing11.bean;

import androidx.annotation.Keep;

@Keep
public class Config {

    public boolean foreignEnabled = false;
    public boolean previewEnabled = false;

    public int minVersion = 0;
    public int newVersion = 0;
    public int liveHour = 4;
    public int closeMinute = 30;
    public int openHour = 24;
    public int maxLeagues = 5;
    public int maxMembers = 25;
    public int maxGroups = 2;
    public int debugOffset = 0;

    public String series = "IPL-2021";
    public String ciCareerUrl = "";

    public Config(){}

}
