package com.elvario.playing11.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvario.playing11.TestApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J26 rules, M103 with scorecards p1 40, p2 20, p3 18, p4 10; series scale drop 30 %, limit 50 %.
 * Picks by ts: u4 (p1 p2), u3 (p1 p4), u2 (p1 p3), u1 (p1 p3, not in L1); key order is the reverse.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultUpdaterTest {

    static Object rank(String user, String league) {
        return TestApp.read("Data", "T20-2027", "Selection", "M103", user, "rank", league);
    }

    @Test
    public void ranksScalesAndStandings() throws Exception {
        TestApp.seed(TestApp.fixture("admin-results.json"));
        TestApp.signIn("jdoe@mail.example");
        // The launcher runs first, as when the app starts, before the updater is called.
        TestApp.launch(new Intent());
        // 30 more global members tie at 20, 10 or 30 (p4 with p4, with a player without a score or
        // with p2): over 31 rows with ties, which a comparator that never returns 0 may not sort
        DatabaseReference data = FirebaseDatabase.getInstance().getReference().child("Data");
        for (int i = 0; i < 30; i++) {
            Map<String, Object> pick = new HashMap<>();
            pick.put("pid1", "p4");
            // i % 3 cycles p4, p9, p2; p9 has no score, so those picks total 10.
            pick.put("pid2", new String[] {"p4", "p9", "p2"}[i % 3]);
            // Their ts values of 500 and up come after the u picks, so on a tie they rank behind.
            pick.put("ts", 500 + i);
            data.child("T20-2027/Selection/M103/v" + i).setValue(pick);
            // Members of the global league only, not of L1.
            data.child("Leagues/T20-2027/members/v" + i).setValue(true);
        }
        List<String> lines = run("T20-2027", "M103");
        assertTrue(lines.toString(), lines.contains("Found 4 player results"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1).startsWith("Updated Standings - 3:"));

        // points from the scorecards, unscaled in the database
        assertEquals(40L, TestApp.read("Data", "T20-2027", "Selection", "M103", "u2", "pt1"));
        assertEquals(18L, TestApp.read("Data", "T20-2027", "Selection", "M103", "u2", "pt2"));

        // L1, scaled: u4 40+20=60; u3 28+10=38 (p1 2nd, 70 %); u2 20+18=38 (p1 3rd, limit 50 %);
        // the tie goes to the earlier pick; u1 is no member
        assertEquals(1L, rank("u4", "L1"));
        assertEquals(2L, rank("u3", "L1"));
        assertEquals(3L, rank("u2", "L1"));
        assertNull(rank("u1", "L1"));
        // global league, unscaled: u4 60, u2 58 (ts 300), u1 58 (ts 400), u3 50
        assertEquals(1L, rank("u4", "T20-2027"));
        assertEquals(2L, rank("u2", "T20-2027"));
        assertEquals(3L, rank("u1", "T20-2027"));
        assertEquals(4L, rank("u3", "T20-2027"));
        // another series' league is left alone
        assertNull(rank("u2", "L2"));
        assertNull(TestApp.read("Data", "Leagues", "L2", "results"));

        // L1 standings: M101 (done) counts, M102 (not done) and M100 (before the league) do not
        Map<String, Object> m103 = new HashMap<>();
        m103.put("u4", 60L);
        m103.put("u3", 38L);
        m103.put("u2", 38L);
        assertEquals(m103, TestApp.read("Data", "Leagues", "L1", "results", "M103"));
        assertEquals("u4", TestApp.read("Data", "Leagues", "L1", "leader"));
        assertEquals("u3", TestApp.read("Data", "Leagues", "L1", "points", "00000002", "key"));
        assertEquals(45L, TestApp.read("Data", "Leagues", "L1", "points", "00000002", "points"));
        assertEquals(38L, TestApp.read("Data", "Leagues", "L1", "points", "00000003", "points"));
        // the global league sums every player, M100 included
        assertEquals(160L, TestApp.read("Data", "Leagues", "T20-2027", "points", "00000001", "points"));
        // Global results are unscaled: u3's p1 40 plus p4 10 makes 50.
        assertEquals(50L, TestApp.read("Data", "Leagues", "T20-2027", "results", "M103", "u3"));

        assertEquals("POST", TestApp.read("Data", "T20-2027", "Matches", "M103", "state"));
        // 34 members rank in all, u1 to u4 and 30 more; last place holds 10, a p4 with p9 pick.
        assertEquals(10L, TestApp.read("Data", "Leagues", "T20-2027", "points", "00000034", "points"));

        // another series than the configured one: its points go under that series
        run("OLD-2020", "M100");
        // The points are written under the series passed in, not the configured one.
        assertEquals(9L, TestApp.read("Data", "OLD-2020", "Selection", "M100", "u9", "pt1"));
        assertNull(TestApp.read("Data", "T20-2027", "Selection", "M100", "u9"));
    }

    /** Runs the updater to its end and returns its progress lines. */
    private static List<String> run(String series, String match) throws Exception {
        List<String> lines = new ArrayList<>();
        // An array, so the anonymous listener can set it.
        boolean[] done = {false};
        new ResultUpdater().update(series, match, new ResultUpdater.OnProgress() {
            @Override
            public void onProgressUpdate(String line) { lines.add(line); }

            @Override
            public void onComplete() { done[0] = true; }
        });
        // Waits up to 300 × 100 ms; idle runs main-looper callbacks while the sleep lets other
        // threads progress.
        for (int i = 0; i < 300 && !done[0]; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        assertTrue(lines.toString(), done[0]);
        return lines;
    }
}
