/*
 * Tests the points-table provider against the table fixture served locally by CiPages, through the
 * Teams screen and directly. The screen test waits until the adapter's first row is the group
 * title, then checks the sequence of row types and one team row's text. The direct test renders
 * the parsed groups into one string. It then reuses that string to show that pages which fail or
 * lack the standings leave unchanged a table copied into a fresh provider.
 */
package com.elvario.playing11.provider.ci;

import static com.elvario.playing11.provider.ci.CiPages.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.GroupStandings;
import com.elvario.playing11.bean.TeamStandings;
import com.elvario.playing11.main.teams.TeamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J29b: the points-table page, shown at the top of the Teams screen. */
@RunWith(RobolectricTestRunner.class)
public class PointsTableProviderTest {

    /**
     * Only this path serves the full table; "/moved" and "/plain" serve fixtures without usable
     * standings, and "/missing" has no entry, so the server answers 404.
     */
    private static final String TABLE = CiPages.SERIES + "points-table-standings";

    @Before
    public void start() throws Exception {
        CiPages.serve(TABLE, "ci-table.html");
        CiPages.serve("/moved", "ci-nodata.html");
        CiPages.serve("/plain", "ci-plain.html");
        CiPages.startApp();
    }

    @Test
    public void teamsScreenShowsTheStandings() throws Exception {
        TeamsActivity teams = Robolectric.buildActivity(TeamsActivity.class).setup().get();
        RecyclerView list = teams.findViewById(R.id.recyclerView);
        // The count alone does not prove the standings are in. Type 53 at position 0 is the group
        // title, so both conditions must hold before reading rows.
        await(() -> list.getAdapter().getItemCount() > 4 && list.getAdapter().getItemViewType(0) == 53);

        List<Integer> types = new ArrayList<>();
        // Reads the first seven types. Going by the expected list, 53 is a group title, 51 a
        // column header, 52 a team row and 0 a spacer.
        for (int i = 0; i < 7; i++) types.add(list.getAdapter().getItemViewType(i));
        // title "Group A", header, 2 rows; the unnamed group: header, 1 row; then the spacers
        assertEquals(List.of(53, 51, 52, 52, 51, 52, 0), types);
        TextView title = CiPages.row(list, 0).findViewById(R.id.row_title);
        assertEquals("Group A", title.getText().toString());
        // Position 2 is the first team row of Group A, after its title and header.
        View row = CiPages.row(list, 2);
        assertEquals("1 BLU 3 0.512 4", text(row, R.id.table_number) + " " + text(row, R.id.table_team) + " "
                + text(row, R.id.table_matches) + " " + text(row, R.id.table_nrr) + " " + text(row, R.id.table_points));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The observer is added before request so that a notification posted during the wait is
     * counted. Asserting exactly one catches both a missing and a repeated callback.
     */
    private static PointsTableProvider fetch(PointsTableProvider provider) throws InterruptedException {
        AtomicInteger notified = new AtomicInteger();
        provider.addObserver((o, arg) -> notified.incrementAndGet());
        provider.request();
        await(() -> notified.get() > 0);
        assertEquals(1, notified.get());
        return provider;
    }

    /**
     * Writes "[name]" per group and " pos sn pd win loss nrr pt;" per team, so the whole table
     * compares as one string; an unnamed group prints "[]".
     */
    private static String rows(List<GroupStandings> table) {
        StringBuilder sb = new StringBuilder();
        for (GroupStandings g : table) {
            sb.append('[').append(g.name).append(']');
            for (TeamStandings t : g.teams)
                sb.append(' ').append(t.pos).append(' ').append(t.sn).append(' ').append(t.pd).append(' ')
                        .append(t.win).append(' ').append(t.loss).append(' ').append(t.nrr).append(' ').append(t.pt).append(';');
        }
        return sb.toString();
    }

    @Test
    public void groupsOfTheTableAndFailedPagesKeepingIt() throws Exception {
        PointsTableProvider provider = fetch(new PointsTableProvider(CiPages.base + TABLE));
        // a null nrr reads 0; a team without a numeric matchesPlayed shows dashes
        String expected = "[Group A] 1 BLU 3 2 1 0.512 4; 2 RED 2 0 1 0.000 1;[] 1 GRN - - - - -;";
        assertEquals(expected, rows(provider.getPointsTable()));

        // a page that does not load, or lacks the standings, leaves the table as it was
        String[] failing = {"/missing", "/moved", "/plain"};
        for (String path : failing) {
            PointsTableProvider other = new PointsTableProvider(CiPages.base + path);
            // Seeding the new provider with the good table lets the check tell "left as it was"
            // apart from "cleared".
            other.getPointsTable().addAll(provider.getPointsTable());
            assertEquals(expected, rows(fetch(other).getPointsTable()));
        }
    }
}
