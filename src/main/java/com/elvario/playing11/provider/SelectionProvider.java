/*
 * Caches the users' selections for each match, loaded lazily. getSelections starts a listener the
 * first time a match is asked for and returns an empty list until data arrives; observers are then
 * notified, and later calls return the cached selections. requestQueue holds match keys still
 * waiting for their first snapshot, which stops duplicate listeners. getAllSelectionsOf reads
 * across the matches loaded so far, and getSelectionScales turns one match's selections into a
 * points multiplier for each player and user.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionProvider extends BaseProvider{
    static SelectionProvider instance;
    /**
     * Keyed by match key, then by user key.
     */
    Map<String, Map<String, Selection>> selections = new HashMap<>();
    List<String> requestQueue = new ArrayList<>();

    public static SelectionProvider getInstance() {
        if(instance == null)
            instance = new SelectionProvider();
        return instance;
    }

    private SelectionProvider() {
      // Match Selection Subscribers will be added later
    }

    private void requestSelection(final String key){
        // Queued before subscribing, so a repeat call made before the first snapshot does not
        // attach a second listener.
        requestQueue.add(key);
        FirebaseDatabase.getInstance().getReference().child("Data")
                .child(RemoteConfig.getInstance().series()).child("Selection")
                .child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh map on each event replaces the match's entry, so deleted selections drop
                // out.
                Map<String, Selection> matchSelections = new HashMap<>();
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    try {
                        Selection selection = snapshot.getValue(Selection.class);
                        if(selection != null) {
                            selection.setKey(snapshot.getKey());
                            matchSelections.put(snapshot.getKey(), selection);
                        }
                    } catch (DatabaseException ignored) {
                    }
                }
                selections.put(key, matchSelections);
                // Once dequeued the key is present in selections, so getSelections serves it from
                // cache; the listener stays attached and keeps updating it.
                requestQueue.remove(key);
                setChanged();
                notifyObservers();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public List<Selection> getSelections(Match match) {
        if(selections.containsKey(match.getKey())) {
            List<Selection> sels = new ArrayList<>();
            for (Map.Entry<String, Selection> entry : selections.get(match.getKey()).entrySet()) {
                sels.add(entry.getValue());
            }
            // Sorted oldest first by ts.
            Collections.sort(sels,(s1, s2)-> Long.compare(s1.ts, s2.ts));
            return sels;
        }
        else {
            if(!requestQueue.contains(match.getKey()))
                requestSelection(match.getKey());
        }
        // Empty while the match is loading; observers are notified when it arrives.
        return new ArrayList<>();
    }

    /**
     * Returns match key to this user's selection, only for matches already loaded.
     */
    public Map<String, Selection> getAllSelectionsOf(String userKey) {
        Map<String, Selection> userSelections = new HashMap<>();
        for (Map.Entry<String, Map<String, Selection>> entry: selections.entrySet()) {
            if(entry.getValue().containsKey(userKey))
                userSelections.put(entry.getKey(), entry.getValue().get(userKey));
        }
        return userSelections;
    }

    /**
     * For each player picked as pid1 or pid2, maps the picking user to a multiplier. The first
     * picker gets 1, and each later one gets (100 - earlier pickers × selDrop) / 100, clamped
     * between selLimit and 100. List order decides who is first. For example, with selDrop 10 and
     * selLimit 70, five pickers get 1, 0.9, 0.8, 0.7 and 0.7.
     */
    public Map<String, Map<String, Float>> getSelectionScales(League league,
                                                              List<Selection> selections) {
        Map<String, Map<String, Float>> scales = new HashMap<>();
        Series series = SeriesProvider.getInstance().getSeries(league.series);
        for (Selection sel: selections) {
            Map<String, Float> playerScales;
            // Users outside the league are skipped and do not count toward later pickers' drop.
            if(!league.members.containsKey(sel.getKey()))
                continue;
            if(scales.containsKey(sel.pid1)) {
                playerScales = scales.get(sel.pid1);
                float scale = Math.max(Math.min(100f - (playerScales.size() * series.selDrop), 100f), series.selLimit);
                playerScales.put(sel.getKey(), scale / 100);
            }
            else {
                playerScales = new HashMap<>();
                playerScales.put(sel.getKey(), 1f);
                scales.put(sel.pid1, playerScales);
            }
            if(scales.containsKey(sel.pid2)) {
                playerScales = scales.get(sel.pid2);
                float scale = Math.max(Math.min(100f - (playerScales.size() * series.selDrop), 100f), series.selLimit);
                playerScales.put(sel.getKey(), scale / 100);
            }
            else {
                playerScales = new HashMap<>();
                playerScales.put(sel.getKey(), 1f);
                scales.put(sel.pid2, playerScales);
            }
        }
        return scales;
    }

}
