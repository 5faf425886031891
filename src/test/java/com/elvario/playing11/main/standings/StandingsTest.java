package com.elvario.playing11.main.standings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.h2h.H2HActivity;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.elvario.playing11.league.LeagueActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** J21: a league's season and week standings, the medal toggle and the way to head-to-head. */
@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

    /**
     * Static, so the home screen is built once for all tests in the class.
     */
    private static boolean started;

    @Before
    public void start() throws Exception {
        if (!started) ProfileTest.home();
        started = true;
    }

    private static StandingsActivity open(String league) {
        return ProfileTest.open(StandingsActivity.class, new Intent().putExtra("LEAGUE_ID", league));
    }

    /** The list of the pager's page at index, once shown. */
    private static RecyclerView page(StandingsActivity standings, int index) {
        ViewPager pager = standings.findViewById(R.id.viewPager);
        // The page's fragment gets its view only after the pager runs, hence the idle.
        pager.setCurrentItem(index);
        TestApp.idle();
        RecyclerView list = ((StandingsActivity.WeekFragment) ((com.elvario.playing11.view.ViewPagerAdapter)
                pager.getAdapter()).getItem(index)).getView().findViewById(R.id.recyclerView);
        // Called for its effect on the list; the text is not used here.
        ProfileTest.shown(list);
        return list;
    }

    private static MenuItem medalToggle(StandingsActivity standings) {
        // A free-standing menu lets the options menu be inflated and read without an action bar.
        MenuBuilder menu = new MenuBuilder(standings);
        standings.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_medal_toggle);
    }

    /** The picture of the holder at child index once it drew the filler row and then the row at position. */
    private static ImageView rebound(RecyclerView list, int child, int position, boolean medals) {
        // child is a child index, not an adapter position.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(child));
        // Binding null first leaves the holder as the filler row drew it; the adapter's own bind
        // must then clear what that left.
        if (medals) StandingsHolderMedals.bind(holder, null, position);
        else StandingsHolderMember.bind(holder, null, position);
        list.getAdapter().onBindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.member_image);
    }

    @Test
    public void seasonWeeksMedalsAndHeadToHead() {
        StandingsActivity standings = open("office");
        TabLayout tabs = standings.findViewById(R.id.tabLayout);
        // Season first, then the weeks newest first.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Season W3 W2 W1", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());

        // the season: results summed over all matches, ranked, with the gap to the row above
        RecyclerView season = page(standings, 0);
        String rows = ProfileTest.shown(season);
        assertTrue(rows, rows.startsWith("Office League|T20-2027 • Season Position 2 of 3|"));
        // Each row is rank, name, points and gap to the row above: 150, then 120 (30 behind), then
        // 90 (30 behind).
        assertTrue(rows, rows.contains("|Amy Adams||150|2|John Doe|120|30|3|Bob Brown|90|30|League Details|"));
        // the week of M102 only
        rows = ProfileTest.shown(page(standings, 2));
        assertTrue(rows, rows.contains("|John Doe||80|W"));
        // Gaps within the week: 80 - 50 = 30, 50 - 40 = 10.
        assertTrue(rows, rows.contains("|2|Amy Adams|50|30|3|Bob Brown|40|10|League Details|"));

        // Back to the season page before tapping its rows.
        season = page(standings, 0);
        ProfileTest.click(season, "Amy Adams");
        Intent h2h = shadowOf(standings).getNextStartedActivity();
        assertEquals(H2HActivity.class.getName(), h2h.getComponent().getClassName());
        assertEquals("amy_example_com", h2h.getStringExtra("USER_ID"));
        assertEquals("office", h2h.getStringExtra("LEAGUE_ID"));
        ProfileTest.click(season, "League Details");
        assertEquals(LeagueActivity.class.getName(), ProfileTest.next(standings));

        // medals: gold, then silver, then bronze counts from the selections' ranks in the league
        MenuItem toggle = medalToggle(standings);
        assertTrue(toggle.isVisible());
        // The toggle is the switch inside the action view, not the menu item.
        toggle.getActionView().findViewById(R.id.iconSwitch).performClick();
        TestApp.idle();
        rows = ProfileTest.shown(season);
        assertTrue(rows, rows.contains("Medal table|"));
        // Columns per member: rank, name, gold, silver, bronze, then ALL and 2.
        assertTrue(rows, rows.contains("|1|Amy Adams|1|1|0|ALL|2|2|John Doe|1|0|1|ALL|2|3|Bob Brown|0|1|1|ALL|2|"));
        // a holder that drew the filler row shows a member's picture untinted
        assertEquals(null, rebound(season, 1, 1, true).getImageTintList());
        toggle.getActionView().findViewById(R.id.iconSwitch).performClick();
        TestApp.idle();
        assertFalse(ProfileTest.shown(season).contains("Medal table"));
    }

    @Test
    public void pastLeagueFromPointsAndGlobalAroundMe() {
        // a past series: one page from League.points, no week tabs, no medal toggle
        StandingsActivity standings = open("oldies");
        assertEquals(View.GONE, standings.findViewById(R.id.tabLayout).getVisibility());
        assertFalse(medalToggle(standings).isVisible());
        String rows = ProfileTest.shown(page(standings, 0));
        // One page from points: 300, then 250 with a gap of 50.
        assertTrue(rows, rows.contains("|John Doe||300|2|Amy Adams|250|50|"));
        assertFalse(rows, rows.contains("League Details"));

        // the global league: the top maxMembersPerLeague (4), a gap row, then one either side of me
        standings = open("T20-2027");
        RecyclerView list = page(standings, 0);
        rows = ProfileTest.shown(list);
        assertTrue(rows, rows.startsWith("Everyone|T20-2027 • Season Position 7|"));
        // Ranks 1 to 4, a gap row in place of 5, then 6, 7 (me) and 8.
        assertTrue(rows, rows.contains("|Amy Adams||90|2|Bob Brown|80|10|3|Carl Cole|70|10|4|Dan Dunn|60|10|"
                + "6|Fay Fox|40|20|7|John Doe|30|10|8|Gus Gray|20|10|"));
        assertEquals(9, list.getAdapter().getItemCount());
        // the gap row's holder, reused for a member, shows the picture untinted
        assertEquals(null, rebound(list, 5, 4, false).getImageTintList());

        // my entry under a key that is not a position: the top rows, no crash
        DatabaseReference points = FirebaseDatabase.getInstance().getReference()
                .child("Data/Leagues/T20-2027/points");
        // Moves my entry from the position key 00000007 to the key me.
        points.child("00000007").removeValue();
        points.child("me").setValue(Map.of("key", "jdoe_example_com"));
        TestApp.idle();
        rows = ProfileTest.shown(page(open("T20-2027"), 0));
        assertTrue(rows, rows.contains("|Amy Adams||90|2|Bob Brown|80|10|3|Carl Cole|70|10|4|Dan Dunn|60|10|"));
    }

    /** Rotation: the pages come back with their standings and still follow the medal toggle. */
    @Test
    public void recreatedPagesKeepStandingsAndToggle() {
        // Built here rather than through ProfileTest.open, to keep the controller for recreate().
        ActivityController<StandingsActivity> controller = Robolectric.buildActivity(StandingsActivity.class,
                new Intent().putExtra("LEAGUE_ID", "office")).setup();
        TestApp.idle();
        controller.recreate();
        TestApp.idle();
        StandingsActivity standings = controller.get();
        View pager = standings.findViewById(R.id.viewPager);
        // Reads the pager as a whole, across its recreated pages.
        String rows = ProfileTest.shown(pager);
        assertTrue(rows, rows.contains("|Amy Adams||150|2|John Doe|120|30|3|Bob Brown|90|30|League Details|"));
        medalToggle(standings).getActionView().findViewById(R.id.iconSwitch).performClick();
        TestApp.idle();
        rows = ProfileTest.shown(pager);
        assertTrue(rows, rows.contains("Medal table|"));
    }
}
