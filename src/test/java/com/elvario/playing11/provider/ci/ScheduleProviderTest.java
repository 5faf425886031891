/*
 * Tests the schedule provider against the series schedule fixture served locally by CiPages, both
 * through the admin screen and directly. The admin test clicks the Schedule action on the second
 * card, waits for a dialog, presses its positive button and reads the matches written to the
 * database. The direct tests check the fields parsed for each match. They also point the series'
 * slug_res at failing pages and expect an error while the three matches already loaded stay,
 * restoring slug_res in finally so later tests see the real schedule.
 */
package com.elvario.playing11.provider.ci;

import static com.elvario.playing11.provider.ci.CiPages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.admin.AdminActivity;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.provider.SeriesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** J29a: the series schedule page, read by the admin Schedule card. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleProviderTest {

    @Before
    public void start() throws Exception {
        // Only this slug serves the full schedule; "moved" and "plain" serve fixtures without the
        // matches, and "missing" is never registered, so it answers 404.
        CiPages.serve(CiPages.SERIES + "match-schedule-fixtures-and-results", "ci-schedule.html");
        CiPages.serve(CiPages.SERIES + "moved", "ci-nodata.html");
        CiPages.serve(CiPages.SERIES + "plain", "ci-plain.html");
        CiPages.startApp();
    }

    @Test
    public void adminScheduleCardWritesTheFetchedMatches() throws Exception {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestApp.idle();
        RecyclerView list = admin.findViewById(R.id.recyclerView);
        // Scrolling and idling makes the RecyclerView bind the card at position 1;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(1);
        TestApp.idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adm_series_schedule).performClick();
        // await keeps running the looper until a dialog exists, for at most about 10 seconds.
        await(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Update"
        TestApp.idle();
        // The fixture holds three matches, M101 to M103, written under the active series.
        Map<?, ?> matches = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Matches");
        assertEquals(3, matches.size());
        Map<?, ?> m103 = (Map<?, ?>) matches.get("M103");
        // ci is built on base, so the stored scorecard link points back at the local test server.
        assertEquals(CiPages.base + CiPages.SERIES + "red-vs-blu-3rd-match-1003/full-scorecard", m103.get("ci"));
        // M103 finished without a result, which is stored as "NR".
        assertEquals("NR", m103.get("r_win"));
    }

    private ScheduleProvider fetch(ScheduleProvider provider) throws InterruptedException {
        AtomicInteger notified = new AtomicInteger();
        provider.addObserver((o, arg) -> notified.incrementAndGet());
        provider.request();
        await(() -> notified.get() > 0);
        assertEquals(1, notified.get());
        return provider;
    }

    @Test
    public void matchRecordsFollowThePage() throws Exception {
        Series series = SeriesProvider.getInstance().getActiveSeries();
        // fetch adds a counting observer before request and expects exactly one notification.
        Map<String, Match> matches = fetch(new ScheduleProvider(series)).getMatches();

        Match m1 = matches.get("M101"); // finished, won by team 1, team 2 won the toss and bowled
        assertEquals(1, m1.num);
        assertEquals(CiPages.base + CiPages.M101 + "full-scorecard", m1.ci);
        assertEquals("2026-12-11 05:00:00", m1.ts);
        assertEquals("POST 1st Match City Oval 501 RED BLU", m1.state + " " + m1.ti + " " + m1.venue + " "
                + m1.gid + " " + m1.t1 + " " + m1.t2);
        assertTrue(m1.done);
        assertEquals("BLU BALL RED", m1.toss + " " + m1.toss_choice + " " + m1.r_win);
        // First innings 172/6 in 20 overs, second 160/9 in 18.3, read as strings.
        assertEquals("172/6 20 160/9 18.3", m1.r_s1 + " " + m1.r_o1 + " " + m1.r_s2 + " " + m1.r_o2);

        // The page shows M102 as live, yet the record keeps state PRE, done false and an empty
        // r_win.
        Match m2 = matches.get("M102"); // live is kept as upcoming, without results
        assertEquals("PRE 2027-01-02 10:30:00 BLU RED", m2.state + " " + m2.ts + " " + m2.t1 + " " + m2.t2);
        assertFalse(m2.done);
        assertEquals("", m2.r_win);

        Match m3 = matches.get("M103"); // finished without a result
        // Traced through the join: r_win "NR", each score "/", each overs "20".
        assertEquals("NR / 20 / 20", m3.r_win + " " + m3.r_s1 + " " + m3.r_o1 + " " + m3.r_s2 + " " + m3.r_o2);
        // With no result, the toss is left empty.
        assertEquals("", m3.toss);
    }

    @Test
    public void pageThatFailsOrLacksTheMatchesKeepsTheSchedule() throws Exception {
        Series series = SeriesProvider.getInstance().getActiveSeries();
        ScheduleProvider provider = fetch(new ScheduleProvider(series));
        String saved = series.slug_res;
        try {
            series.slug_res = "missing";
            // Reuses the same provider. Each call adds a fresh observer with its own counter, so
            // earlier observers do not affect this count.
            fetch(provider);
            assertTrue(provider.getDebugString().startsWith("Error: "));
            // The failed fetch keeps the three matches from the first fetch.
            assertEquals(3, provider.getMatches().size());

            // a page without the data element, or whose data lacks the matches
            for (String slug : new String[]{"plain", "moved"}) {
                series.slug_res = slug;
                fetch(provider);
                // contains rather than startsWith, as in the 404 case, so these checks hold
                // wherever in the debug string the error text appears.
                assertTrue(provider.getDebugString().contains("Error: "));
                assertEquals(3, provider.getMatches().size());
            }
        } finally {
            // Restored even when an assertion fails, since the series comes from SeriesProvider
            // and later tests read the same object.
            series.slug_res = saved;
        }
        // A specific match is still present after all three failures, not just a count of three.
        assertNotNull(provider.getMatches().get("M101"));
    }
}
