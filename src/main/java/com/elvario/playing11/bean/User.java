/*
 * Maps a user record from the database. Its membership maps start empty and are keyed by id with
 * Boolean values. The list helpers return only the keys of these maps, whatever the Boolean values
 * are. The admin flag and the accent colour are excluded from the mapping, and key() derives the
 * user's key from the email through Util.formatUserKey.
 */
package com.elvario.playing11.bean;

import android.graphics.Color;

import com.google.firebase.database.Exclude;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class User {

    public String name, email, tag, uri;
    public long version = 0;
    public Map<String, Boolean> Leagues;
    public Map<String, Boolean> Follows;
    public Map<String, Boolean> Followers;
    public Map<String, Boolean> Groups;

    public User() {
        // Default constructor required for calls to
        // DataSnapshot.getValue(User.class)
        name = "";
        email = "";
        tag = "";
        uri = "";

        Leagues = new HashMap<>();

        Follows =  new HashMap<>();
        Followers = new HashMap<>();
        Groups = new HashMap<>();
    }

    @Exclude
    public boolean admin;

    @Exclude
    public List<String> toLeagueList() {
        List<String> list = new ArrayList<>();
        Iterator it = Leagues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            list.add((String) pairs.getKey());
        }
        return list;
    }

    @Exclude
    public List<String> toFollowingList() {
        List<String> list = new ArrayList<>();
        Iterator it = Follows.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            list.add((String) pairs.getKey());
        }
        return list;
    }

    @Exclude
    public int accent = Color.DKGRAY;

    @Exclude
    public String key() {
        return Util.formatUserKey(email);
    }
}
