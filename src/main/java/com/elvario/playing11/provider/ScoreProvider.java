/*
 * Subscribes to one match's results and gives the listener that match's scorecards, sorted by
 * points with the highest first, on every change. Unlike the singleton providers, it is created
 * per match and keeps its own reference and listener, so remove() can detach exactly this
 * subscription.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreProvider {

    /**
     * The same list is cleared, refilled and passed to the listener on every event, so a listener
     * that keeps it will see its contents change.
     */
    List<Scorecard> scores = new ArrayList<>();
    private DatabaseReference reference;
    private ValueEventListener valueListener;

    public ScoreProvider(Match match, OnScoreChangeListener listener) {

        reference = FirebaseDatabase.getInstance().getReference().child("Data")
                .child(RemoteConfig.getInstance().series()).child("Results")
                .child(match.getKey());
        valueListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                scores.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        // Entries that fail to map, or that map to null, are skipped and the
                        // others kept.
                        Scorecard stat = snapshot.getValue(Scorecard.class);
                        if(stat != null){
                            stat.setKey(snapshot.getKey());
                            scores.add(stat);
                        }
                    } catch (DatabaseException ignored) {
                    }
                }
                // Sorts in descending order of points; Integer.compare avoids the overflow a
                // subtraction could hit.
                Collections.sort(scores, (stat1, stat2) -> Integer.compare(stat2.points, stat1.points));
                // The listener may be null, in which case the sorted list is only kept internally.
                if(listener != null)
                    listener.onScoreChange(scores);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Ends the subscription; the screen that created this provider calls it when it is destroyed.
     */
    public void remove() {
        reference.removeEventListener(valueListener);
    }

    public interface OnScoreChangeListener {
        void onScoreChange(List<Scorecard> scores);
    }
}
