/*
 * Mirrors every match of the current series from Data/<series>/Matches into a map, replacing the
 * map wholesale on each snapshot and then notifying observers. The query methods filter that map
 * by team, by completed or finished state, or by a time window, and return fresh lists sorted by
 * start time, earliest first. Single lookups never fetch; an unknown key yields Match.dummy. The
 * series path is fixed when the singleton is first created.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchProvider extends BaseProvider {
    static MatchProvider instance;
    /**
     * Holds the full set of matches from the latest snapshot only.
     */
    Map<String, Match> matches = new HashMap<>();

    private MatchProvider() {
        FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Matches").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot carries the whole node, so clearing first makes deleted matches
                // disappear from the map.
                matches.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        // A child that fails to map onto Match is skipped, and the remaining
                        // children still load.
                        Match match = snapshot.getValue(Match.class);
                        match.setKey(snapshot.getKey());
                        matches.put(snapshot.getKey(), match);
                    } catch (DatabaseException e) {
                    }
                }
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static MatchProvider getInstance() {
        if (instance == null) {
            instance = new MatchProvider();
        }
        return instance;
    }

    public List<Match> getAllMatches() {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            list.add(e.getValue());
        }
        // Orders by start time, earliest first.
        Collections.sort(list, (o1, o2) -> {
            // Long.compare orders the start times without the overflow risk of subtracting two
            // longs.
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    public List<Match> getAllMatches(String teamKey) {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            // Calling equals on teamKey tolerates a null t1 or t2, but teamKey itself must be
            // non-null.
            if (teamKey.equals(e.getValue().t1) || teamKey.equals(e.getValue().t2)) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    public List<Match> getComputedMatches() {
        // Passing 0 turns off the week filter, so this returns every completed match.
        return getComputedMatches(0);
    }

    /**
     * Keeps completed matches whose start is less than a day before now. With now at hour 100, a
     * match at hour 80 gives 20 h and is kept, one at hour 70 gives 30 h and is dropped, and a
     * future start gives a negative difference, which also passes.
     */
    public List<Match> getComputedMatches24hrs() {
        List<Match> list = new ArrayList<>();
        long now = DateUtil.getNowMillis();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            boolean in24hrs = (now - e.getValue().getTimeInMillis()) < DateUtil.DAY_IN_MS;
            if (e.getValue().isCompleted() && in24hrs) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    public List<Match> getComputedMatches(long fromTimeMillis) {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            // The non-short-circuit | still calls isSameWeek when fromTimeMillis is 0; its result
            // is ignored in that case.
            boolean isSameWeek = fromTimeMillis == 0 | DateUtil.isSameWeek(fromTimeMillis, e.getValue().getTimeInMillis());
            if (e.getValue().isCompleted() && isSameWeek) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    public List<Match> getComputedMatches(String teamKey) {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            // This calls equals on t1 and t2, so both must be non-null here, unlike in
            // getAllMatches(String).
            if (e.getValue().isCompleted() && (e.getValue().t1.equals(teamKey) || e.getValue().t2.equals(teamKey))) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    /**
     * Same team filter as getComputedMatches(String), but it keeps matches whose isFinished is
     * true.
     */
    public List<Match> getFinishedMatches(String teamKey) {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            if (e.getValue().isFinished() && (e.getValue().t1.equals(teamKey) || e.getValue().t2.equals(teamKey))) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    /**
     * Every finished match of the series, regardless of team or time.
     */
    public List<Match> getFinishedMatches() {
        List<Match> list = new ArrayList<>();
        for (Map.Entry<String, Match> e : matches.entrySet()) {
            if (e.getValue().isFinished()) {
                list.add(e.getValue());
            }
        }
        Collections.sort(list, (o1, o2) -> {
            return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
        });
        return list;
    }

    /**
     * There is no on-demand fetch here, because the single listener already loads the whole
     * series.
     */
    public Match getMatch(String key) {
        if (matches.containsKey(key)) {
            return matches.get(key);
        }
        return Match.dummy;
    }
}
