/*
 * Recomputes one match's fantasy results in Firebase and reports progress through an optional
 * callback. onPreExecute starts a league listener. The background thread then polls the fetch and
 * busy flags while a chain of single-value reads runs in callbacks: results, then selection
 * points, then each league's match ranks, then each league's total standings, and finally the
 * match state set to "POST". A read that fails publishes a numbered database error and clears
 * busy, which lets doInBackground return and onComplete fire. Since an AsyncTask can be executed
 * only once, each instance serves at most one update call.
 */
package com.elvario.playing11.admin;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.SeriesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultUpdater extends AsyncTask<String, String, String> {
    /**
     * The league listener fills this list and refills it on every snapshot. updateMatchRanks and
     * updateStandings read it.
     */
    private List<League> leagues = new ArrayList<>();
    public interface OnProgress {
        void onProgressUpdate(String line);
        void onComplete();
    }
    /**
     * May be null, in which case progress goes only to the log.
     */
    private OnProgress callback = null;
    /**
     * busy stays true from onPreExecute until updateStandings finishes or a read fails;
     * doInBackground waits on it, so onComplete fires only after the last step.
     */
    boolean busy = false;
    /**
     * Set once the first leagues snapshot has been processed or the read is cancelled.
     * doInBackground waits for it before doing anything.
     */
    boolean fetch = false;
    /**
     * Ignored while a run is in progress. series and matchkey reach doInBackground as strings[0]
     * and strings[1].
     */
    public void update(String series, String matchkey, OnProgress callback) {
        if (busy) return;
        this.callback = callback;
        execute(series, matchkey);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("AsyncUpdateResults", "onPreExecute()");
        busy = true;
        fetch = false;
        // The listener is registered on the calling thread before the background polling starts.
        // It is a persistent listener, so later league changes also rebuild leagues.
        fetchLeagues();
    }

    @Override
    protected String doInBackground(String... strings) {
        Log.i("AsyncUpdateResults", "doInBackground()");

        // Blocks until the first leagues snapshot arrives, or the read is cancelled, which also
        // clears busy so that nothing is updated.
        while (!fetch) {
            try {
                Thread.sleep(100); // sleep milliseconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The chain starts only if the leagues read succeeded, because cancellation clears busy
        // before it sets fetch.
        if (busy) updateResults(strings[0], strings[1]);

        // Waits for the chain of callbacks that begins in updateResults; a step that fails clears
        // busy too, so the task always completes.
        while (busy) {
            try {
                Thread.sleep(100); // sleep milliseconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The returned string is only logged in onPostExecute.
        return "Completed";
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        Log.i("AsyncUpdateResults", "onProgressUpdate(): " + values[0]);
        // Runs on the UI thread and forwards only the first value of each publish.
        if (callback != null) callback.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i("AsyncUpdateResults", "onPostExecute()" + s);
        if (callback != null) callback.onComplete();
    }

    private void fetchLeagues() {
        final DatabaseReference leaguesRef = FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues");
        leaguesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is rebuilt from scratch on each snapshot. Entries that fail to convert
                // are skipped without a message.
                leagues.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    try {
                        League league = ds.getValue(League.class);
                        // The key is kept so that later writes can reach Leagues/<key>.
                        league.setKey(ds.getKey());
                        leagues.add(league);
                    } catch (DatabaseException ignored) {
                    }
                }
                fetch = true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                publishProgress("Database Error(0) " + error.getMessage());
                busy = false;
                fetch = true;
            }
        });
    }

    private void updateResults(final String series, final String matchKey) {
        DatabaseReference resultsRef = FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Results");
        // Maps a player id to that player's scorecard for this match.
        final Map<String, Scorecard> playerPoints = new HashMap<>();
        resultsRef.child(matchKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                playerPoints.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Scorecard pts = ds.getValue(Scorecard.class);
                    playerPoints.put(ds.getKey(), pts);
                }
                // When a match has no results, allocation is skipped and the run ends here.
                if (playerPoints.size() > 0) allocatePoints(series, matchKey, playerPoints);
                else busy = false;
                // The count is published whether or not allocation was started.
                publishProgress("Found " + playerPoints.size() + " player results");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                publishProgress("Database Error(1) " + error.getMessage());
                busy = false;
            }
        });
    }

    /**
     * Reads every selection of the match and sets pt1 and pt2 from the scorecard points of pid1
     * and pid2. p1in and p2in record whether each player had a result, and a player without a
     * result scores 0. Example: pid1 with 42 points and pid2 absent gives pt1=42, p1in=true, pt2=0
     * and p2in=false.
     */
    public void allocatePoints(final String series, final String matchKey, final Map<String, Scorecard> playerPoints) {
        DatabaseReference selectionRef = FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Selection");
        selectionRef.child(matchKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                final List<Selection> selections = new ArrayList<>();
                for (DataSnapshot dx : snapshot.getChildren()) {
                    try {
                        Selection s = dx.getValue(Selection.class);
                        s.setKey(dx.getKey());
                        if (playerPoints.get(s.pid1) != null) {
                            s.pt1 = playerPoints.get(s.pid1).points;
                            s.p1in = true;
                        } else {
                            s.pt1 = 0;
                            s.p1in = false;
                        }
                        if (playerPoints.get(s.pid2) != null) {
                            s.pt2 = playerPoints.get(s.pid2).points;
                            s.p2in = true;
                        } else {
                            s.pt2 = 0;
                            s.p2in = false;
                        }
                        selections.add(s);
                    } catch (DatabaseException e) {
                        // A selection that fails to convert is reported and left out of the point
                        // writes and the ranks.
                        publishProgress("Error - Load Selection - load\n" + dx.getKey() + "\n" + e.getMessage());
                    }
                }

                DatabaseReference selectionRef;
                for (final Selection s : selections) {
                    // Writes go under the series the selections were read from.
                    selectionRef = FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Selection").child(matchKey).child(s.getKey());
                    // Four separate field writes, so the other fields of each selection are not
                    // touched.
                    selectionRef.child("pt1").setValue(s.pt1);
                    selectionRef.child("pt2").setValue(s.pt2);
                    selectionRef.child("p1in").setValue(s.p1in);
                    selectionRef.child("p2in").setValue(s.p2in);
                }

                publishProgress("Points Allocated - " + selections.size());
                // Ranks use the selections held in memory. updateStandings then reads the whole
                // Selection node again and clears busy when it finishes.
                updateMatchRanks(series, matchKey, selections);
                updateStandings(series, matchKey);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                publishProgress("Database Error(2) " + error.getMessage());
                busy = false;
            }
        });
    }

    /**
     * For each league of this series, ranks the members' selections for this match. Each rank is
     * written under the selection's rank/<leagueKey>.
     */
    private void updateMatchRanks(String series, String matchKey, List<Selection> selections) {
        List<Selection> temp = new ArrayList<>();
        Series s = SeriesProvider.getInstance().getSeries(series);
        for (final League league : leagues) {
            if (league.series.equals(series)) {
                temp.clear();
                for (final Selection selection : selections) {
                    // Only selections whose key is a league member are ranked, so a league with no
                    // members gets no ranks for this match.
                    if (selection == null || league.members == null || !league.members.containsKey(selection.getKey())) continue;
                    selection.setKey(selection.getKey());
                    temp.add(selection);
                }
                // Scales are requested with the members' selections in ascending ts order.
                Collections.sort(temp, (p1, p2) -> Long.compare(p1.ts, p2.ts));
                Map<String, Map<String, Float>> scales = SelectionProvider.getInstance().getSelectionScales(league, temp);
                for(Selection selection: temp) {
                    selection.scale1 = 1f;
                    selection.scale2 = 1f;
                    // Both scales start at 1 and stay at 1 for global leagues, or when the series
                    // has selScale off. A scale is used only when one exists for that player and
                    // that selection key.
                    if (!s.selScale || league.isGlobal()) continue;
                    if (scales.containsKey(selection.pid1) && scales.get(selection.pid1).containsKey(selection.getKey()))
                        selection.scale1 = scales.get(selection.pid1).get(selection.getKey());
                    if (scales.containsKey(selection.pid2) && scales.get(selection.pid2).containsKey(selection.getKey()))
                        selection.scale2 = scales.get(selection.pid2).get(selection.getKey());
                }
                Collections.sort(temp, (p1, p2) -> Integer.compare(p2.points(), p1.points()));
                // This final order puts the highest points first and breaks ties by the earlier
                // ts. Example: C with 60, then B with 50 at ts 5, then A with 50 at ts 10 gives
                // ranks 1, 2 and 3.
                Collections.sort(temp, (p1, p2) -> {
                        if (p1.points() == p2.points()) return Long.compare(p1.ts, p2.ts);
                        return (p1.points() >= p2.points()) ? -1 : 1;
                });
                // Ranks start at 1 and are consecutive, so tied points still get distinct ranks.
                int rank = 0;
                for(final Selection selection: temp) {
                    rank++;
                    if (selection != null)
                        FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Selection").child(matchKey).child(selection.getKey())
                            .child("rank").child(league.getKey()).setValue(rank);
                }
            }
        }
        // The count covers every loaded league, not only those in this series.
        publishProgress("Ranks updated - " + leagues.size());
    }

    /**
     * Rebuilds each league's total standings from all counted matches in the series. It writes the
     * leaderboard, the leader and this match's per-selection points under each league.
     */
    private void updateStandings(final String series, final String matchKey) {
        final DatabaseReference selectionRef = FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Selection");
        final Map<String, Integer> standings = new HashMap<>();
        final Map<String, Integer> history = new HashMap<>();
        final Match matchDone = MatchProvider.getInstance().getMatch(matchKey);
        final Series s = SeriesProvider.getInstance().getSeries(series);
        selectionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // After each league with entries, n adds its final rank counter, which is the
                // entry count plus one. Example: 3 entries add 4.
                int n = 0;
                for (final League league : leagues) {
                    if (league.series.equals(series)) {
                        standings.clear();
                        history.clear();
                        try {
                            for (final DataSnapshot dx : snapshot.getChildren()) {
                                Match match = MatchProvider.getInstance().getMatch(dx.getKey());
                                // A match counts only if it is finished and played in this league.
                                // A match not yet marked done counts only when it is the match
                                // being processed, so this result is included before its state is
                                // updated.
                                if (!match.isFinished() || !league.isPlayed(match) ) continue;
                                if (!match.done && !match.getKey().equals(matchKey) ) continue;
                                final List<Selection> mselections = new ArrayList<>();
                                for (DataSnapshot ds : dx.getChildren()) {
                                    Selection selection = ds.getValue(Selection.class);
                                    selection.setKey(ds.getKey());
                                    mselections.add(selection);
                                }
                                Collections.sort(mselections, (p1, p2) -> Long.compare(p1.ts, p2.ts));
                                Map<String, Map<String, Float>> scales = SelectionProvider.getInstance().getSelectionScales(league, mselections);
                                for (final Selection selection : mselections) {
                                    // Global leagues count every selection, while other leagues
                                    // count only member keys.
                                    if (!league.isGlobal() && (league.members == null || !league.members.containsKey(selection.getKey())))
                                        continue;
                                    int score = standings.get(selection.getKey()) != null ? standings.get(selection.getKey()) : 0;
                                    if (league.isGlobal() || !s.selScale) {
                                        selection.scale1 = 1f;
                                        selection.scale2 = 1f;
                                    } else {
                                        // Unlike the rank step, the scale lookups here do not
                                        // first check that an entry exists.
                                        selection.scale1 = scales.get(selection.pid1).get(selection.getKey());
                                        selection.scale2 = scales.get(selection.pid2).get(selection.getKey());
                                    }
                                    standings.put(selection.getKey(), score + selection.points());
                                    // history keeps only this match's points for each selection
                                    // key and is written to results/<matchKey>.
                                    if (match.getKey().equals(matchKey))
                                        history.put(selection.getKey(), selection.points());
                                }
                            }

                            List<Scorecard> leaderboard = new ArrayList<>();
                            for (Map.Entry<String, Integer> entry : standings.entrySet()) {
                                Scorecard points = new Scorecard();
                                points.setKey(entry.getKey());
                                points.points = entry.getValue();
                                leaderboard.add(points);
                            }
                            // Highest total first; tied totals keep their order from standings,
                            // and the first of them is stored as leader.
                            Collections.sort(leaderboard, (p1, p2) -> Integer.compare(p2.points, p1.points));
                            if (leaderboard.size() > 0) {
                                FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league.getKey()).child("leader").setValue(leaderboard.get(0).key);
                                Map<String, Scorecard> data = new HashMap<>();
                                data.clear();
                                int rank = 1;
                                for (Scorecard ln : leaderboard) {
                                    // Keys are padded to 8 digits so that key order matches rank
                                    // order: rank 1 becomes "00000001" and rank 12 becomes
                                    // "00000012".
                                    data.put(String.format("%08d", rank), ln);
                                    rank++;
                                }
                                n += rank;
                                // setValue replaces the whole points node, so entries from an
                                // earlier leaderboard that no longer score disappear.
                                FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league.getKey()).child("points").setValue(data);
                            }
                            FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league.getKey()).child("results").child(matchKey).setValue(history);
                        } catch (DatabaseException e) {
                            publishProgress("Error - Loading selection - store\n" + e.getMessage());
                        }
                    }
                    // Published for every loaded league, including leagues of other series.
                    publishProgress("Updated league - " + league.getKey());
                }

                publishProgress("Updated Standings - " + leagues.size() + ":" + n);
                // The state moves to POST only when a match key was given and the match is not
                // already completed. busy is cleared last, so onComplete follows every write
                // issued above.
                if (!matchKey.isEmpty() && !matchDone.isCompleted()) {
                    FirebaseDatabase.getInstance().getReference().child("Data").child(series).child("Matches").child(matchKey).child("state").setValue("POST");
                }
                busy = false;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                publishProgress("Database Error(3) " + error.getMessage());
                busy = false;
            }
        });
    }
}
