/*
 * Caches leagues from Data/Leagues, loaded on demand by key, plus the current series' league,
 * which is requested at construction. Each requested key gets one persistent listener that stores
 * the league and notifies observers. Lookups of unloaded keys return a shared dummy, and the list
 * queries see only the leagues loaded so far.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueProvider extends BaseProvider {
    static LeagueProvider instance;
    /**
     * One shared instance is returned for every key not yet loaded, so anything written to it
     * shows up for all of them.
     */
    static League dummyLeague = new League();
    Map<String, League> leagues = new HashMap<>();
    /**
     * Keys with an attached listener but no loaded league; getLeague checks it so a key is never
     * given two listeners.
     */
    List<String> requestQueue = new ArrayList<>();


    private LeagueProvider() {
        // Loading the series league up front lets getGlobal find it without an explicit request.
        requestLeague(RemoteConfig.getInstance().series());
    }

    private void requestLeague(String key) {
        requestQueue.add(key);
        FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(key).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    League league = dataSnapshot.getValue(League.class);
                    if (league != null) {
                        league.setKey(dataSnapshot.getKey());
                        leagues.put(dataSnapshot.getKey(), league);
                    }
                    // Unlike the other providers, the key leaves the queue only when the league
                    // loads, so a missing or unparsable league is never requested again (its
                    // listener stays): re-requesting on each notification would never end.
                    if (league != null) requestQueue.remove(dataSnapshot.getKey());
                } catch (DatabaseException e) {
                }
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static LeagueProvider getInstance() {
        if (instance == null) {
            instance = new LeagueProvider();
        }
        return instance;
    }

    /**
     * Returns the cached league, or the shared dummy while it loads; only the first miss for a key
     * starts the request.
     */
    public League getLeague(String key) {
        if (leagues.containsKey(key)) {
            return leagues.get(key);
        }
        if (!requestQueue.contains(key)) {
            requestLeague(key);
        }
        return dummyLeague;
    }

    /**
     * Copies only what has loaded so far; the order follows HashMap iteration and is unspecified.
     */
    public List<League> getAllLeagues() {
        List<League> list = new ArrayList<>();
        for (Map.Entry<String, League> entry : leagues.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Calls equals on each league's series field, so that field must be non-null; unloaded leagues
     * never match.
     */
    public List<League> getSeriesLeagues(String series) {
        List<League> list = new ArrayList<>();
        for (Map.Entry<String, League> entry : leagues.entrySet()) {
            if (entry.getValue().series.equals(series)) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * Empty while the league is not cached, and no load is started. Members that UserProvider
     * returns as null are skipped; the rest get admin set from the member map value.
     */
    public List<User> getMembers(String key) {
        List<User> members = new ArrayList<>();
        if (leagues.containsKey(key)) {
            League league = leagues.get(key);
            UserProvider userProvider = UserProvider.getInstance();
            for (Map.Entry<String, Boolean> entry : league.members.entrySet()) {
                User user = userProvider.getUser(entry.getKey());
                if (user != null) {
                    user.admin = entry.getValue();
                    members.add(user);
                }
            }
        }
        return members;
    }

    /**
     * The league whose key is the series name, or null until it loads; unlike getLeague, this
     * never triggers a request.
     */
    public League getGlobal() {
        return leagues.get(RemoteConfig.getInstance().series());
    }

    /**
     * Scans only loaded leagues for membership of the uid, so the result can grow as more leagues
     * arrive.
     */
    public List<League> getLeaguesOf(String uid) {
        List<League> userLeagues = new ArrayList<>();
        for (Map.Entry<String, League> entry : leagues.entrySet()) {
            if (entry.getValue().members.containsKey(uid)) {
                userLeagues.add(entry.getValue());
            }
        }
        return userLeagues;
    }
}
