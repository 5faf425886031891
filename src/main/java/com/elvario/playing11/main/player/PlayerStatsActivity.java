/*
 * Builds a player-statistics leaderboard that can be filtered by team and by the kind of
 * statistic. onCreate fills a team spinner from TeamProvider, mapping each team's short name to
 * its player ids, with an "All Teams" entry that combines every team's ids. It also registers one
 * StatEngine per statistic label in the stat spinner. Selecting an item in either spinner, or a
 * notification from PlayerStatsProvider, runs updateStats, which passes the chosen engine's rows
 * and header to PlayerStatsRecyclerAdapter. Engines read the activity's selTeam and playerMap; the
 * base getStats filters per-player summaries, then sorts, trims and tags each row with its team,
 * while two engines override it to rank single-match scorecards.
 */
package com.elvario.playing11.main.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.PlayerStat;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class PlayerStatsActivity extends AppBaseActivity implements Observer {

    /**
     * These labels are both the stat spinner's text and the keys of statEngineMap, because the
     * stat listener looks up an engine by the selected text. The spinner order comes from the
     * registration order in onCreate, not from the order of these declarations.
     */
    final static String ENGINE_MOST_POINTS = "Most Points";
    final static String ENGINE_HIGHEST_POINTS = "Highest Points";
    final static String ENGINE_MOST_RUNS = "Most Runs";
    final static String ENGINE_MOST_FIFTIES = "Most Fifties";
    final static String ENGINE_MOST_CENTURIES = "Most Centuries";
    final static String ENGINE_HIGH_SCORES = "Highest Scores";
    final static String ENGINE_MOST_WICKETS = "Most Wickets";
    final static String ENGINE_MOST_MAIDENS = "Most Maidens";
    final static String ENGINE_MOST_DOTS = "Most Dots";
    final static String ENGINE_BEST_ECON = "Best Economy";
    final static String ENGINE_MOST_SIXES = "Most Sixes";
    final static String ENGINE_MOST_FOURS = "Most Fours";
    final static String ENGINE_MOST_CATCHES = "Most Catches";
    final static String ENGINE_MOST_RUN_OUTS = "Most Run Outs";
    final static String ENGINE_BEST_STRIKE_RATE = "Best Strike Rate";
    final static String ENGINE_MOST_MOMS = "Most MoM";

    /**
     * The ArrayAdapters keep these lists as their data, so onCreate fills them in place and then
     * calls notifyDataSetChanged to refresh the spinners.
     */
    List<String> spnTeamItems = new ArrayList<>();
    List<String> spnStatItems = new ArrayList<>();
    ArrayAdapter<String> spnAdapterTeam, spnAdapterStat;

    /**
     * Key into playerMap for the selected team. When it matches no entry, every engine returns an
     * empty list.
     */
    String selTeam = "";
    /**
     * Null means no statistic is selected; updateStats then shows an empty list with a null
     * header.
     */
    StatEngine statEngine = null;

    PlayerStatsRecyclerAdapter adapter;

    /**
     * After the first selection this field points to the engine's own list, so the clear() in
     * updateStats empties that list, and getStats clears it again before refilling it.
     */
    List<Stat> stats = new ArrayList<>();
    Map<String, StatEngine> statEngineMap = new HashMap<>();

    /**
     * Maps a team short name to its player ids, and "All Teams" to all ids joined together. A pid
     * listed under two teams appears twice in the joined list and so yields two rows.
     */
    Map<String, List<String>> playerMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_stats);

        // requireNonNull throws if this activity has no action bar.
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new PlayerStatsRecyclerAdapter(this));
        // RecyclerViewObserver is given both the list and the empty view, and it receives the
        // adapter's data-change notifications.
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));

        spnAdapterTeam = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spnTeamItems);
        spnAdapterStat = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spnStatItems);

        // "All Teams" is added only when at least one team exists, and it goes first, so it
        // becomes the spinner's initial selection.
        spnTeamItems.clear();
        List<Team> allTeams = TeamProvider.getInstance().getAllTeams();
        if (allTeams != null && allTeams.size() > 0) {
            spnTeamItems.add("All Teams");
            List<String> allPids = new ArrayList<>();
            for (Team team : allTeams) {
                spnTeamItems.add(team.sn);
                playerMap.put(team.sn, team.pids);
                allPids.addAll(team.pids);
            }
            playerMap.put("All Teams", allPids);
        }
        spnAdapterTeam.notifyDataSetChanged();

        // Each engine is stored under the same string that is added to the spinner; a label added
        // without a map entry would make statEngine null when it is selected.
        spnStatItems.clear();

        statEngineMap.put(ENGINE_MOST_POINTS, new EngineMostPoints());
        spnStatItems.add(ENGINE_MOST_POINTS);

        statEngineMap.put(ENGINE_HIGHEST_POINTS, new EngineHighPoints());
        spnStatItems.add(ENGINE_HIGHEST_POINTS);

        statEngineMap.put(ENGINE_MOST_MOMS, new EngineMostMoms());
        spnStatItems.add(ENGINE_MOST_MOMS);

        statEngineMap.put(ENGINE_MOST_RUNS, new EngineMostRuns());
        spnStatItems.add(ENGINE_MOST_RUNS);

        statEngineMap.put(ENGINE_MOST_FIFTIES, new EngineMostFifties());
        spnStatItems.add(ENGINE_MOST_FIFTIES);

        statEngineMap.put(ENGINE_MOST_CENTURIES, new EngineMostCenturies());
        spnStatItems.add(ENGINE_MOST_CENTURIES);

        statEngineMap.put(ENGINE_MOST_WICKETS, new EngineMostWickets());
        spnStatItems.add(ENGINE_MOST_WICKETS);

        statEngineMap.put(ENGINE_MOST_MAIDENS, new EngineMostMaidens());
        spnStatItems.add(ENGINE_MOST_MAIDENS);

        statEngineMap.put(ENGINE_MOST_DOTS, new EngineMostDots());
        spnStatItems.add(ENGINE_MOST_DOTS);

        statEngineMap.put(ENGINE_BEST_ECON, new EngineBestEcon());
        spnStatItems.add(ENGINE_BEST_ECON);

        statEngineMap.put(ENGINE_MOST_SIXES, new EngineMostSixes());
        spnStatItems.add(ENGINE_MOST_SIXES);

        statEngineMap.put(ENGINE_MOST_FOURS, new EngineMostFours());
        spnStatItems.add(ENGINE_MOST_FOURS);

        statEngineMap.put(ENGINE_MOST_CATCHES, new EngineMostCatches());
        spnStatItems.add(ENGINE_MOST_CATCHES);

        statEngineMap.put(ENGINE_MOST_RUN_OUTS, new EngineMostRunOuts());
        spnStatItems.add(ENGINE_MOST_RUN_OUTS);

        statEngineMap.put(ENGINE_HIGH_SCORES, new EngineHighScores());
        spnStatItems.add(ENGINE_HIGH_SCORES);

        statEngineMap.put(ENGINE_BEST_STRIKE_RATE, new EngineBestSR());
        spnStatItems.add(ENGINE_BEST_STRIKE_RATE);

        spnAdapterStat.notifyDataSetChanged();

        Spinner spnTeam = findViewById(R.id.stat_filter_team);
        EditText etTeam = findViewById(R.id.stat_filter_et_team);
        // Android calls onItemSelected for position 0 once the adapter is set and laid out, so the
        // first list is computed without any user action.
        spnTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // getChildAt(0) is the view the spinner shows for its current selection, and it is
                // recoloured white on every pick.
                etTeam.setText("-");
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);

                // The team must be stored before updateStats runs, because the engines read
                // selTeam during getStats.
                selTeam = spnTeamItems.get(pos);
                updateStats();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears the filter, so the next updateStats finds no matching player ids and
                // shows no rows.
                etTeam.setText("");

                selTeam = "";
                updateStats();
            }
        });
        // The listener is attached before the adapter, so the first automatic selection is caught.
        spnTeam.setAdapter(spnAdapterTeam);

        Spinner spnStat = findViewById(R.id.stat_filter_stat);
        EditText etStat = findViewById(R.id.stat_filter_et_stat);
        spnStat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                etStat.setText("-");

                // Lookup by display text; this relies on statEngineMap and spnStatItems using
                // identical strings.
                statEngine = statEngineMap.get(spnStatItems.get(pos));
                updateStats();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                etStat.setText("");

                statEngine = null;
                updateStats();
            }
        });
        spnStat.setAdapter(spnAdapterStat);

        // Any change in player statistics reruns updateStats through update(); the observer is
        // removed again in onDestroy.
        PlayerStatsProvider.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        PlayerStatsProvider.getInstance().deleteObserver(this);
        // The adapter is also detached from PlayerProvider's observers here, so it is not notified
        // after the activity is gone.
        PlayerProvider.getInstance().deleteObserver(adapter);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        updateStats();
    }

    /**
     * Rebuilds the list from the current team and engine, and sends the rows together with the
     * engine's column header to the adapter.
     */
    private void updateStats() {
        stats.clear();

        Stat header = null;
        if (statEngine != null) {
            stats = statEngine.getStats();
            header = statEngine.getHeader();
        }

        adapter.setStats(stats, header);
    }

    /**
     * An inner, non-static class, so every engine reads selTeam and playerMap directly. Each
     * engine reuses its own stats list, so the list returned by one call is overwritten by the
     * next call.
     */
    abstract class StatEngine {

        List<Stat> stats = new ArrayList<>();

        List<Stat> getStats() {
            stats.clear();

            // Ids come from the selected team, or from every team when "All Teams" is selected.
            List<String> pids = playerMap.get(selTeam);
            if (pids != null) {
                List<PlayerStat> playerStats = new ArrayList<>();
                for (String pid : pids) {
                    // Players that have no summary return null and are left out, so they never
                    // produce a row.
                    PlayerStat playerStat = PlayerStatsProvider.getInstance().getPlayerStatsSummary(pid);
                    if (playerStat != null) {
                        playerStats.add(playerStat);
                    }
                }

                boolean reverse = createStats(playerStats);
                // Sorts by val2 descending and breaks ties by val1 descending. For example, values
                // of 10 and 8 put 10 first; a 10/10 tie with val1 values of 3 and 5 puts 5 first.
                // If either value is NaN, every comparison is false and the pair counts as equal.
                Collections.sort(stats, (o1, o2) -> {
                    if (o1.val2 < o2.val2) {
                        return 1;
                    } else if (o1.val2 > o2.val2) {
                        return -1;
                    } else if (o1.val2 == o2.val2) {
                        return Float.compare(o2.val1, o1.val1);
                    }
                    return 0;
                });
                // Reversing the whole list turns it ascending, on both val2 and the val1
                // tie-break. For economies of 4.5, 6.0 and 7.25, the sort gives 7.25, 6.0, 4.5 and
                // the reverse gives 4.5, 6.0, 7.25.
                if (reverse) {
                    Collections.reverse(stats);
                }
                // Trims after sorting, so the best 50 rows are kept; clearing the subList removes
                // the rest from stats in place.
                if (stats.size() > 50) {
                    stats.subList(50, stats.size()).clear();
                }
            }

            // Each row gets the first real team whose id list contains its player. HashMap
            // iteration order is unspecified, so a player on several teams may be labelled with
            // any of them.
            for (Stat stat : stats) {
                for (Map.Entry<String, List<String>> entry : playerMap.entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase("all teams")) {
                        if (entry.getValue().contains(stat.player)) {
                            stat.team = entry.getKey();
                            break;
                        }
                    }
                }
            }

            return stats;
        }

        // Fills stats; returns true when the descending order should be reversed
        abstract boolean createStats(List<PlayerStat> playerStats);

        /**
         * Returns the header row, built with the two-argument constructor, so its player is empty
         * and its sort values stay at 0.
         */
        abstract Stat getHeader();
    }

    /**
     * Ranks players with non-zero points by total points, with the per-match average as the
     * tie-break.
     */
    class EngineMostPoints extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Avg", "Points");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.points != 0) {
                    int avg = 0;
                    if (stat.matches > 0) {
                        // Integer division truncates: 125 points over 4 matches gives 31. A player
                        // with zero matches shows an average of 0 instead of dividing by zero.
                        avg = stat.points / stat.matches;
                    }
                    stats.add(new Stat(stat.getKey(), stat.matches, String.valueOf(avg), String.valueOf(stat.points)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks single-match points rather than totals, so a player can fill several of the 50 rows,
     * one for each scorecard.
     */
    class EngineHighPoints extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Avg", "High");
        }

        /**
         * Overrides the base pipeline because the rows come from per-match scorecards, not
         * per-player summaries. It sorts the same way, never reverses, and caps at 50.
         */
        @Override
        List<Stat> getStats() {
            stats.clear();

            List<String> pids = playerMap.get(selTeam);
            if (pids != null) {
                List<Map<String, Scorecard>> scorecards = new ArrayList<>();
                for (String pid : pids) {
                    Map<String, Scorecard> playerScorecard = PlayerStatsProvider.getInstance().getPlayerStats(pid);
                    if (playerScorecard != null) {
                        scorecards.add(playerScorecard);
                    }
                }

                for (Map<String, Scorecard> playerScorecard : scorecards) {

                    PlayerStat playerStat = null;
                    for (Map.Entry<String, Scorecard> entry : playerScorecard.entrySet()) {
                        Scorecard scorecard = entry.getValue();
                        // The id used for the row comes from the scorecard itself, not from the
                        // team's pid list.
                        String pid = scorecard.getKey();

                        // The summary is fetched once per player; if the lookup returns null, it
                        // is tried again with the next scorecard's key.
                        if (playerStat == null) {
                            playerStat = PlayerStatsProvider.getInstance().getPlayerStatsSummary(pid);
                        }

                        if (playerStat != null) {
                            int avg = 0;
                            if (playerStat.matches > 0) {
                                avg = playerStat.points / playerStat.matches;
                            }
                            // val1 is the player's average points and val2 the points from this
                            // one scorecard, so equal match scores are ordered by the higher
                            // average.
                            stats.add(new Stat(pid, playerStat.matches, String.valueOf(avg), String.valueOf(scorecard.points)));
                        }
                    }
                }
                Collections.sort(stats, (o1, o2) -> {
                    if (o1.val2 < o2.val2) {
                        return 1;
                    } else if (o1.val2 > o2.val2) {
                        return -1;
                    } else if (o1.val2 == o2.val2) {
                        return Float.compare(o2.val1, o1.val1);
                    }
                    return 0;
                });
                if (stats.size() > 50) {
                    stats.subList(50, stats.size()).clear();
                }
            }

            for (Stat stat : stats) {
                for (Map.Entry<String, List<String>> entry : playerMap.entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase("all teams")) {
                        if (entry.getValue().contains(stat.player)) {
                            stat.team = entry.getKey();
                            break;
                        }
                    }
                }
            }

            return stats;
        }

        /**
         * Not called by this engine's getStats; it exists only to satisfy the abstract method.
         */
        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            return false;
        }
    }

    /**
     * Players whose xtra is null or whose mom is zero are skipped; total points serve as the
     * tie-break.
     */
    class EngineMostMoms extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("P", "MoM");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.xtra != null && stat.xtra.mom > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.points), String.valueOf(stat.xtra.mom)));
                }
            }
            return false;
        }
    }

    /**
     * The high score may carry "*" for not out, which Float.parseFloat cannot read. The
     * six-argument constructor therefore takes the numbers directly, so "45*" still sorts as 45.
     */
    class EngineMostRuns extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("High", "Runs");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.runs > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            (stat.bat.high + "" + (stat.bat.highNO ? "*" : "")),
                            String.valueOf(stat.bat.runs), stat.bat.high, stat.bat.runs));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by the count of 50s, with total runs deciding ties.
     */
    class EngineMostFifties extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Runs", "50s");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.r50 > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.bat.runs), String.valueOf(stat.bat.r50)));
                }
            }
            return false;
        }
    }

    /**
     * Like the runs engine, it uses the six-argument constructor because v1 may end in "*"; ties
     * on 100s are broken by the higher high score.
     */
    class EngineMostCenturies extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("High", "100s");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.r100 > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            (stat.bat.high + "" + (stat.bat.highNO ? "*" : "")),
                            String.valueOf(stat.bat.r100), stat.bat.high, stat.bat.r100));
                }
            }
            return false;
        }
    }

    /**
     * Overs goes through String.valueOf and back through Float.parseFloat in the four-argument
     * constructor, where it serves as the tie-break.
     */
    class EngineMostWickets extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("O", "W");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.ball != null && stat.ball.wickets > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.ball.overs), String.valueOf(stat.ball.wickets)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by maidens, with overs bowled deciding ties.
     */
    class EngineMostMaidens extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("O", "M");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.ball != null && stat.ball.maidens > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.ball.overs), String.valueOf(stat.ball.maidens)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by the count of dot balls, with overs bowled deciding ties.
     */
    class EngineMostDots extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("O", "0s");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.ball != null && stat.ball.r0 > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.ball.overs), String.valueOf(stat.ball.r0)));
                }
            }
            return false;
        }
    }

    /**
     * Lower economy ranks higher, so createStats returns true and the sorted list is reversed. An
     * economy of 0 is excluded, so bowlers without a value do not head the list.
     */
    class EngineBestEcon extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("O", "Econ");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.ball != null && stat.ball.econ > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.ball.overs), String.format(Locale.US, "%.2f", stat.ball.econ)));
                }
            }
            return true;
        }
    }

    /**
     * Ranks by sixes, with total runs deciding ties.
     */
    class EngineMostSixes extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Runs", "6s");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.r6 > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.bat.runs), String.valueOf(stat.bat.r6)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by fours, with total runs deciding ties.
     */
    class EngineMostFours extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Runs", "4s");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.r4 > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.bat.runs), String.valueOf(stat.bat.r4)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by catches, with run outs as the tie-break; the run-outs engine below swaps the two
     * columns.
     */
    class EngineMostCatches extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("RO", "Catch");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.xtra != null && stat.xtra.catches > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.xtra.runouts), String.valueOf(stat.xtra.catches)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks by run outs, with catches as the tie-break.
     */
    class EngineMostRunOuts extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Catch", "RO");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.xtra != null && stat.xtra.runouts > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.xtra.catches), String.valueOf(stat.xtra.runouts)));
                }
            }
            return false;
        }
    }

    /**
     * Ranks individual innings, so one batter can appear once for each scorecard, and it overrides
     * getStats for the same reason as the high-points engine.
     */
    class EngineHighScores extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Avg", "High");
        }

        @Override
        List<Stat> getStats() {
            stats.clear();

            List<String> pids = playerMap.get(selTeam);
            if (pids != null) {
                List<Map<String, Scorecard>> scorecards = new ArrayList<>();
                for (String pid : pids) {
                    Map<String, Scorecard> playerScorecard = PlayerStatsProvider.getInstance().getPlayerStats(pid);
                    if (playerScorecard != null) {
                        scorecards.add(playerScorecard);
                    }
                }

                for (Map<String, Scorecard> playerScorecard : scorecards) {

                    PlayerStat playerStat = null;
                    for (Map.Entry<String, Scorecard> entry : playerScorecard.entrySet()) {
                        Scorecard scorecard = entry.getValue();
                        String pid = scorecard.getKey();

                        if (playerStat == null) {
                            playerStat = PlayerStatsProvider.getInstance().getPlayerStatsSummary(pid);
                        }

                        // A row needs the summary's batting data for the average and the
                        // scorecard's batting entry for the runs; innings without either are
                        // skipped.
                        if (playerStat != null && playerStat.bat != null && scorecard.batting != null) {
                            // v2 may read "87*", so the numeric values are passed directly. Two
                            // innings of 87 and 87* tie on val2, and the higher batting average
                            // comes first.
                            stats.add(new Stat(pid, playerStat.matches, String.valueOf(playerStat.bat.avg),
                                    (scorecard.batting.r + "" + (scorecard.batting.no ? "*" : "")),
                                    playerStat.bat.avg, scorecard.batting.r));
                        }
                    }
                }

                Collections.sort(stats, (o1, o2) -> {
                    if (o1.val2 < o2.val2) {
                        return 1;
                    } else if (o1.val2 > o2.val2) {
                        return -1;
                    } else if (o1.val2 == o2.val2) {
                        return Float.compare(o2.val1, o1.val1);
                    }
                    return 0;
                });
                if (stats.size() > 50) {
                    stats.subList(50, stats.size()).clear();
                }
            }

            for (Stat stat : stats) {
                for (Map.Entry<String, List<String>> entry : playerMap.entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase("all teams")) {
                        if (entry.getValue().contains(stat.player)) {
                            stat.team = entry.getKey();
                            break;
                        }
                    }
                }
            }

            return stats;
        }

        /**
         * Not used by the overridden getStats.
         */
        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            return false;
        }
    }

    /**
     * A higher strike rate ranks higher (no reverse), and total runs break ties. The rate is
     * formatted with Locale.US so the constructor can parse it back.
     */
    class EngineBestSR extends StatEngine {

        @Override
        public Stat getHeader() {
            return new Stat("Runs", "SR");
        }

        @Override
        public boolean createStats(List<PlayerStat> playerStats) {
            for (PlayerStat stat : playerStats) {
                if (stat.bat != null && stat.bat.sr > 0) {
                    stats.add(new Stat(stat.getKey(), stat.matches,
                            String.valueOf(stat.bat.runs), String.format(Locale.US, "%.2f", stat.bat.sr)));
                }
            }
            return false;
        }
    }

    /**
     * Serves as either a header or a leaderboard row: v1 and v2 are the text shown, and val1 and
     * val2 are the sort keys. team stays empty until getStats assigns it after sorting.
     */
    public class Stat {
        String player = "";
        String team = "";
        int matches;
        String v1, v2;
        float val1 = 0, val2 = 0;

        /**
         * Header form: only the two column labels are set, so player stays empty and both sort
         * values stay 0.
         */
        public Stat(String v1, String v2) {
            this.v1 = v1;
            this.v2 = v2;
        }

        /**
         * Parses the display text into the sort keys, so both strings must be plain numbers or the
         * constructor throws NumberFormatException.
         */
        public Stat(String player, int matches, String v1, String v2) {
            this.player = player;
            this.matches = matches;
            this.v1 = v1;
            this.v2 = v2;
            val1 = Float.parseFloat(v1);
            val2 = Float.parseFloat(v2);
        }

        /**
         * Used when the text carries a "*" suffix, so the sort keys are given directly instead of
         * parsed.
         */
        public Stat(String player, int matches, String v1, String v2, float val1, float val2) {
            this.player = player;
            this.matches = matches;
            this.v1 = v1;
            this.v2 = v2;
            this.val1 = val1;
            this.val2 = val2;
        }
    }
}
