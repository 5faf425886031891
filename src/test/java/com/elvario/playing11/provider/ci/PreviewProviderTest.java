/*
 * Tests the match-preview provider against preview fixtures served locally by CiPages. The first
 * test opens the current-match screen for M102, finds the preview fragment's list among the
 * attached fragments, waits for it to fill and reads the recent-match, batter and bowler rows by
 * position. The second calls the provider directly for a page that answers 404, one without the
 * data and a plain one. It checks for a single notification and all three lists empty.
 */
package com.elvario.playing11.provider.ci;

import static com.elvario.playing11.provider.ci.CiPages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.match.current.CurrMatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** J29c: the match-preview page, in the PREVIEW tab of the open selection. */
@RunWith(RobolectricTestRunner.class)
public class PreviewProviderTest {

    @Before
    public void start() throws Exception {
        // Only M102's preview path serves the full fixture; the moved and plain paths serve
        // fixtures without preview data.
        CiPages.serve(CiPages.M102 + "match-preview", "ci-preview.html");
        CiPages.serve("/moved/match-preview", "ci-nodata.html");
        CiPages.serve("/plain/match-preview", "ci-plain.html");
        CiPages.startApp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void previewTabShowsHeadToHeadAndPlayersToWatch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrMatchActivity.class)
                .putExtra("MATCH_ID", "M102");
        CurrMatchActivity activity = Robolectric.buildActivity(CurrMatchActivity.class, intent).setup().get();
        // Idles so the activity's fragments are attached with their views; the loop calls
        // f.getView() without a null check.
        TestApp.idle();
        RecyclerView list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof CurrMatchActivity.PreviewFragment) list = f.getView().findViewById(R.id.recyclerView);
        // Copied into a local that is never reassigned, because the lambda passed to await can
        // capture only effectively final variables, and list is assigned inside the loop.
        RecyclerView preview = list;
        await(() -> preview.getAdapter().getItemCount() > 0);

        // title, 1 recent match, title, 2 rows of batters, title, 2 rows of bowlers
        assertEquals(8, preview.getAdapter().getItemCount());
        // Item order is title 0, recent match 1, title 2, batters 3 and 4, title 5, bowlers 6 and
        // 7, so row 1 is the single recent match.
        View recent = CiPages.row(preview, 1);
        assertEquals("172/6 • RED | BLU • 160/9 | RED won by 12 runs | City Oval | T20 League 2026",
                text(recent, R.id.recent_team1) + " | " + text(recent, R.id.recent_team2) + " | "
                        + text(recent, R.id.recent_status) + " | " + text(recent, R.id.recent_venue) + " | "
                        + text(recent, R.id.recent_details));
        // Row 3 is the first batters row; each row holds two players, p1 and p2, and only p2's
        // name is checked.
        View batters = CiPages.row(preview, 3);
        assertEquals("Dev BLU 10 455 45.50 140.20 | Eli", text(batters, R.id.preview_p1_fn) + " "
                + text(batters, R.id.preview_p1_team) + " " + text(batters, R.id.preview_p1_value1) + " "
                + text(batters, R.id.preview_p1_value2) + " " + text(batters, R.id.preview_p1_value3) + " "
                + text(batters, R.id.preview_p1_value4) + " | " + text(batters, R.id.preview_p2_fn));
        // Row 7 is the second bowlers row and the last item; only its first player is checked.
        View bowlers = CiPages.row(preview, 7);
        assertEquals("Ben RED 10 15 6.50 16.00", text(bowlers, R.id.preview_p1_fn) + " "
                + text(bowlers, R.id.preview_p1_team) + " " + text(bowlers, R.id.preview_p1_value1) + " "
                + text(bowlers, R.id.preview_p1_value2) + " " + text(bowlers, R.id.preview_p1_value3) + " "
                + text(bowlers, R.id.preview_p1_value4));
    }

    @Test
    public void pageThatFailsOrLacksTheDataGivesEmptyListsButNotifies() throws Exception {
        // The trailing slash lets path + "full-scorecard" form a full path, and "X" + path gives
        // each case its own match key.
        for (String path : new String[]{"/missing/", "/moved/", "/plain/"}) {
            Match match = new Match();
            match.setKey("X" + path);
            match.ci = CiPages.base + path + "full-scorecard";
            PreviewProvider provider = PreviewProvider.getInstance(match);
            AtomicInteger notified = new AtomicInteger();
            provider.addObserver((o, arg) -> notified.incrementAndGet());
            assertTrue(provider.request());
            await(() -> notified.get() > 0);
            assertEquals(1, notified.get());
            // The sum is zero only when all three lists are empty, so one assertion covers them
            // all.
            assertEquals(0, provider.getRecentMatches().size() + provider.getBestBatters().size()
                    + provider.getBestBowlers().size());
        }
    }
}
