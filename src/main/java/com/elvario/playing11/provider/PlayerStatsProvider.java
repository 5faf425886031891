/*
 * Keeps a live copy of every player's per-match scorecards for the series that RemoteConfig names,
 * plus a season summary for each player built from them. One listener on that series' Results node
 * rebuilds both maps from scratch on each change. It first regroups the match-then-player
 * snapshots into player-then-match maps, then folds each player's matches into a PlayerStat, and
 * only then notifies observers. Both getters return null until the first snapshot arrives, and
 * also for players with no results.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.PlayerStat;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.utils.Constants;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class PlayerStatsProvider extends BaseProvider {
    /**
     * Created on the first getInstance call, and the constructor subscribes at once, so the series
     * path is whatever RemoteConfig returns at that moment.
     */
    static PlayerStatsProvider instance;
    /**
     * Keyed by player key, then by match key, which inverts the Results tree stored on the server
     * as match first, then player.
     */
    Map<String, Map<String, Scorecard>> stats = new HashMap<>();
    /**
     * Maps each player key to a summary; it is rebuilt together with stats on every change.
     */
    Map<String, PlayerStat> statSummary = new HashMap<>();

    public static PlayerStatsProvider getInstance() {
        if (instance == null)
            instance = new PlayerStatsProvider();
        return instance;
    }

    private PlayerStatsProvider() {
        // Subscribe to player stats of current series
        FirebaseDatabase.getInstance().getReference().child("Data")
                .child(RemoteConfig.getInstance().series()).child("Results")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing first makes players or matches deleted on the server drop out,
                        // because the whole map is rebuilt from each event.
                        stats.clear();
                        // Each child is one match, and its children are the scorecards of the
                        // players in that match.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // A scorecard that fails to map abandons the rest of that match's
                            // players, while entries already added from it stay.
                            try {
                                for (DataSnapshot playerSnapshot : snapshot.getChildren()) {
                                    Scorecard stat = playerSnapshot.getValue(Scorecard.class);
                                    stat.setKey(playerSnapshot.getKey());

                                    Map<String, Scorecard> matchStats;
                                    // Reuses the map an earlier match created for this player; the
                                    // put below matters only when a new map was made.
                                    if (stats.containsKey(playerSnapshot.getKey())) {
                                        matchStats = stats.get(playerSnapshot.getKey());
                                    } else {
                                        matchStats = new HashMap<>();
                                    }
                                    matchStats.put(snapshot.getKey(), stat);
                                    stats.put(playerSnapshot.getKey(), matchStats);
                                }
                            } catch (DatabaseException ignored) {

                            }
                        }
                        statSummary.clear();
                        // Second pass: each player's matches are folded into one summary, after
                        // every match has been grouped.
                        for (Map.Entry<String, Map<String, Scorecard>> player : stats.entrySet()) {
                            PlayerStat summary = new PlayerStat();
                            summary.setKey(player.getKey());
                            int points;
                            for (Map.Entry<String, Scorecard> match : player.getValue().entrySet()) {
                                // Reset for each match so that maxP and minP compare single-match
                                // totals of batting, bowling and other points.
                                points = 0;
                                Scorecard stat = match.getValue();
                                summary.matches++;
                                if (stat.batting != null) {
                                    points += stat.batting.p;
                                    // A batting entry with zero balls faced does not count as an
                                    // innings, but its runs and points are still added.
                                    summary.bat.innings += ((stat.batting.b > 0) ? 1 : 0);
                                    summary.bat.points += stat.batting.p;
                                    summary.bat.balls += stat.batting.b;
                                    summary.bat.runs += stat.batting.r;
                                    summary.bat.r4 += stat.batting.r4;
                                    summary.bat.r6 += stat.batting.r6;
                                    // A century counts toward r100 only, not toward r50 as well.
                                    if (stat.batting.r >= 100) {
                                        summary.bat.r100++;
                                    } else if (stat.batting.r >= 50) {
                                        summary.bat.r50++;
                                    }
                                    summary.bat.notout += ((stat.batting.no) ? 1 : 0);
                                    // On a tie with the current high score, highNO stays true if
                                    // any of the tied innings was not out; a strictly higher score
                                    // replaces the flag. For example, 45 not out followed by 45
                                    // out leaves high 45 with highNO true.
                                    if (stat.batting.r >= summary.bat.high) {
                                        if (stat.batting.r == summary.bat.high) {
                                            summary.bat.highNO |= stat.batting.no;
                                        } else {
                                            summary.bat.highNO = stat.batting.no;
                                        }
                                        summary.bat.high = stat.batting.r;
                                    }
                                }
                                if (stat.bowling != null) {
                                    points += stat.bowling.p;
                                    summary.ball.innings++;
                                    summary.ball.points += stat.bowling.p;
                                    summary.ball.maidens += stat.bowling.m;
                                    summary.ball.wickets += stat.bowling.w;
                                    summary.ball.w5 += ((stat.bowling.w >= 5) ? 1 : 0);
                                    summary.ball.runs += stat.bowling.r;
                                    summary.ball.r0 += stat.bowling.r0;
                                    summary.ball.r4 += stat.bowling.r4;
                                    summary.ball.r6 += stat.bowling.r6;
                                    summary.ball.wides += stat.bowling.wb;
                                    summary.ball.noballs += stat.bowling.nb;
                                    // More wickets replace the best figures; equal wickets keep
                                    // the lower runs conceded. For example, 3/20, then 3/15, then
                                    // 4/40 gives 3/15 and then 4/40.
                                    if (stat.bowling.w >= summary.ball.wBest) {
                                        if (stat.bowling.w > summary.ball.wBest) {
                                            summary.ball.wBest = stat.bowling.w;
                                            summary.ball.rBest = stat.bowling.r;
                                        } else {
                                            summary.ball.rBest = Math.min(stat.bowling.r, summary.ball.rBest);
                                        }
                                    }
                                    // Overs are stored as overs.balls, so both the running total
                                    // and this match are converted to balls and added. For
                                    // example, 6.3 + 2.4 gives 39 + 16 = 55 balls, stored as 9.1.
                                    // Rounding absorbs float error in the fractional digit.
                                    int balls = Math.round((int) summary.ball.overs * 6 +
                                            (summary.ball.overs - ((int) summary.ball.overs)) * 10f);
                                    balls = Math.round(balls + (int) stat.bowling.o * 6 +
                                            (stat.bowling.o - ((int) stat.bowling.o)) * 10f);

                                    String o_actual = String.valueOf(balls / 6),
                                            b_actual = String.valueOf(balls % 6);
                                    // Rebuilding the value through a string keeps the decimal
                                    // digit as the leftover ball count, from 0 to 5.
                                    summary.ball.overs = Float.parseFloat(o_actual + "." + b_actual);
                                }
                                if (stat.other != null) {
                                    points += stat.other.p;
                                    // Catches are truncated and runouts rounded half up, so a
                                    // value of 1.5 adds 1 catch but 2 runouts.
                                    summary.xtra.catches += (int) (stat.other.catches);
                                    summary.xtra.runouts += (int) (stat.other.runouts + 0.5);
                                    summary.xtra.mom += ((stat.other.mom) ? 1 : 0);
                                    summary.xtra.points += stat.other.p;
                                }
                                // Counted for every match, like summary.matches, whether or not
                                // any section is present.
                                summary.xtra.matches++;
                                summary.xtra.maxP = Math.max(summary.xtra.maxP, points);
                                summary.xtra.minP = Math.min(summary.xtra.minP, points);
                                summary.points += points;
                            }
                            // Average divides runs by dismissals, which is innings minus not-outs;
                            // with no dismissals it is Constants.INVALID_STAT. For example, 150
                            // runs in 5 innings with 2 not out gives 150 / 3.
                            summary.bat.avg = ((summary.bat.innings - summary.bat.notout) > 0) ?
                                    summary.bat.runs / (summary.bat.innings - summary.bat.notout) : Constants.INVALID_STAT;
                            // Runs per 100 balls; with no balls the divisor is 1. For example, 60
                            // runs off 40 balls gives 150.
                            summary.bat.sr = (summary.bat.runs * 100f) / ((summary.bat.balls > 0) ? summary.bat.balls : 1);
                            // Economy divides by the overs decoded from overs.balls, so 6.3 overs
                            // counts as 6.5.
                            summary.ball.econ = summary.ball.runs / ((summary.ball.overs > 0) ?
                                    (int) summary.ball.overs + Math.round((summary.ball.overs - (int) summary.ball.overs) * 10f) / 6f : 1);
                            // If rBest still equals INVALID_STAT, it is reported as 0.
                            summary.ball.rBest = (summary.ball.rBest != Constants.INVALID_STAT)? summary.ball.rBest : 0;
                            statSummary.put(player.getKey(), summary);
                        }
                        // Observers are told only after both maps are fully rebuilt.
                        setChanged();
                        notifyObservers();
                    }

                    // Cancellation is ignored, so both maps keep their last values.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Returns the player's match-key-to-scorecard map, or null if the player has no results yet.
     */
    public Map<String, Scorecard> getPlayerStats(String key) {
        if (stats.containsKey(key))
            return stats.get(key);
        else return null;
    }

    public PlayerStat getPlayerStatsSummary(String key) {
        if (statSummary.containsKey(key))
            return statSummary.get(key);
        else return null;
    }

}
