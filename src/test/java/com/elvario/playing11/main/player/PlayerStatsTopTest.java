package com.elvario.playing11.main.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12 ordering: 55 ranked players, ties on the main value, ascending economy, the top-50 cut. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatsTopTest {

    /**
     * Fifty-five players make the top-50 cut drop five, and give the economy, fifties and catches
     * orderings many ties to break.
     */
    @Test
    public void orderTieBreakReverseAndTopFifty() throws Exception {
        // player gi: i points, 49 + i runs (g1..g50 a fifty, g51..g55 a hundred), i runs off 1 over,
        // one catch and i % 3 run outs
        StringBuilder pids = new StringBuilder(), players = new StringBuilder(), results = new StringBuilder();
        for (int i = 1; i <= 55; i++) {
            pids.append(i > 1 ? "," : "").append("\"g" + i + "\":" + i);
            players.append(i > 1 ? "," : "").append("\"g" + i + "\":{\"fn\":\"G" + i + "\"}");
            // Arguments in order: key i, points i, runs 49 + i, p i, runs conceded i off 1 over,
            // run outs i % 3; g7 has 7 points, 56 runs and 1 run out.
            results.append(i > 1 ? "," : "").append(String.format("\"g%d\":{\"points\":%d,"
                    + "\"batting\":{\"r\":%d,\"b\":100,\"p\":%d},\"bowling\":{\"o\":1,\"r\":%d},"
                    + "\"other\":{\"catches\":1,\"runouts\":%d}}", i, i, 49 + i, i, i, i % 3));
        }
        TestApp.seed("{\"Data\":{\"Config\":{\"series\":\"T1\",\"minVersion\":1,\"newVersion\":22},"
                + "\"Players\":{" + players + "},"
                + "\"T1\":{\"Teams\":{\"GRN\":{\"fn\":\"Greens\",\"sn\":\"GRN\",\"Players\":{" + pids
                + "}}},\"Results\":{\"M1\":{" + results + "}}}}}");
        TestApp.signIn(TestApp.ME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                TestApp.launch(new Intent())).setup().get();
        PlayerStatsActivity stats = (PlayerStatsActivity) com.elvario.playing11.main.teams.TeamsTest
                .open(main, R.id.footer_stats, PlayerStatsActivity.class);

        // most points: the best 50 of 55, highest first
        check(stats, "Most Points", 50, "g55", "g6");
        // all on one fifty: ties go by runs, most first; hundreds are not fifties
        check(stats, "Most Fifties", 50, "g50", "g1");
        // g50 leads the fifties on runs: 49 + 50 = 99.
        assertEquals("99", stats.stats.get(0).v1);
        // lower economy is better: ascending, and the cut keeps the 50 best
        check(stats, "Best Economy", 50, "g1", "g50");
        // Only g51..g55 reach 100 runs (49 + 51 = 100), so exactly five centuries.
        check(stats, "Most Centuries", 5, "g55", "g51");
        // many exact ties (same catches and run outs) sort without breaking, in list order
        check(stats, "Most Catches", 50, "g2", "g39");
        // The 50th row, g39, has 39 % 3 = 0 run outs.
        assertEquals("0", stats.stats.get(49).v1);
    }

    /**
     * Selects the stat by its spinner label and checks the list size, its first and last player,
     * and the adapter count.
     */
    static void check(PlayerStatsActivity stats, String engine, int size, String first, String last) {
        PlayerStatsTest.select(stats, R.id.stat_filter_stat, stats.spnStatItems, engine);
        assertEquals(engine, size, stats.stats.size());
        assertEquals(engine, first, stats.stats.get(0).player);
        assertEquals(engine, last, stats.stats.get(size - 1).player);
        // The adapter always holds one item more than the stats list.
        assertEquals(size + 1, ((androidx.recyclerview.widget.RecyclerView)
                stats.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
