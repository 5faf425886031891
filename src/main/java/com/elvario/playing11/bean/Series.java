/*
 * Holds one series record read from the Realtime Database, plus a key and an icon storage
 * reference that are kept out of the database mapping. The start and end strings go through one
 * private parser that reads them as UTC timestamps. That parser feeds the millisecond getters, the
 * dd/MM/yyyy date strings and the active check. The link getters join the base url with one of the
 * three slugs. Because the key is excluded from mapping, it is set only through setKey after the
 * object is read.
 */
package com.elvario.playing11.bean;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.Exclude;
import com.google.firebase.storage.StorageReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Series {

    @Exclude
    String key;
    public String start = "", end = "", info = "", type = "", url = "";
    public String slug_table = "", slug_res = "", slug_squad = "";

    public boolean selScale = true;
    public int selDrop = 0;
    public int selLimit = 100;

    public Series() {
        // Default constructor required for calls to
        // DataSnapshot.getValue(Series.class)
    }

    @Exclude
    public StorageReference iconRef = null;

    /**
     * Stores the key. If an icon reference is already set, it also asks storage for its download
     * URL, but neither callback does anything with the answer.
     */
    @Exclude
    public void setKey(String key) {
        this.key = key;

        if (iconRef != null) {
            iconRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }

    }

    @Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    public String getTypeText() {
        // Maps the type code to a symbol with a leading space, so it can be appended straight
        // after a name. Any other type, including the default empty string, gives an empty suffix.
        switch (type) {
            case "odi": return " ㊿";
            case "t20": return " ⑳";
        }
        return  "";
    }

    /**
     * Reads the text as "yyyy-MM-dd HH:mm:ss" in UTC, whatever the device zone. Text that does not
     * match that pattern, including an empty field, yields the current instant instead of
     * throwing.
     */
    @Exclude
    private long millis(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Falls back to the current time if the string cannot be parsed
        Date date = Calendar.getInstance().getTime();

        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    @Exclude
    public long getStartMillis() {
        return millis(start);
    }

    @Exclude
    public long getEndMillis() {
        return millis(end);
    }

    @Exclude
    public String startDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));//Normalize Time to UTC.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getStartMillis());
        return sdf.format(cal.getTime());
    }

    @Exclude
    public String endDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));//Normalize Time to UTC.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getEndMillis());
        return sdf.format(cal.getTime());
    }

    @Exclude
    public boolean isActive() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return (calendar.getTimeInMillis() < getEndMillis());
    }

    @Exclude
    public String getUrl() {
        return url;
    }

    @Exclude
    public String getScheduleUrl() {
        return url + slug_res;
    }
    @Exclude
    public String getUrlTable() {
        return url + slug_table;
    }
    @Exclude
    public String getUrlSquad() {
        return url + slug_squad;
    }
}
