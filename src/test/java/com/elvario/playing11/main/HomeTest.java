/*
 * Checks the home dashboard RecyclerView against seeded data, then changes that data and checks
 * the rows again. The view type of each row stands for a kind of card, so a list of view types
 * shows which cards appear and in what order. Later steps write to the database through the
 * Firebase SDK, tap the join and create buttons on league cards, and read the results back through
 * TestApp.read. A second test walks the footer buttons and checks which screen each one starts,
 * for a normal user and for a super user.
 */
package com.elvario.playing11.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.provider.MatchProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** J3: the home screen's dashboard rows, footer buttons and profile button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Static so the fixture is seeded before the first test only; later tests in this class start
     * from whatever earlier ones wrote.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        if (!seeded) TestApp.seed(TestApp.fixture("home-dashboard.json"));
        seeded = true;
    }

    /**
     * Signs in before building the activity, because the home screen reads the user during setup;
     * idle then lets its database loads arrive.
     */
    private static MainActivity home(String email) {
        TestApp.signIn(email);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestApp.launch(new Intent())).setup().get();
        TestApp.idle();
        return home;
    }

    /** Binds row i of the list into a new holder of the list's adapter, as the list does. */
    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made for that item's own view type so bindViewHolder gets the layout it
        // expects, as the list would do itself.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        // Idle so any work queued by binding finishes before the caller reads the row's views.
        TestApp.idle();
        return holder.itemView;
    }

    /**
     * Collects the adapter's view type for each position in order, e.g. [10, 12, 13, 14, 14] for
     * countdown, notice, feed and two league cards.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardRowsFollowTheData() {
        MainActivity home = home(TestApp.ME);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // before the first match: countdown, the one notice not named "dummy", the feed, my
        // groups' cards
        assertEquals(List.of(10, 12, 13, 14, 14), types(list));
        View waiting = row(list, 0);
        // The day count is shown as two digits, so a wait of two days reads "02".
        assertEquals("02", text(waiting, R.id.waiting_days));
        waiting.findViewById(R.id.waiting_schedule).performClick();
        assertEquals("com.elvario.playing11.main.schedule.ScheduleActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome", text(row(list, 1), R.id.notice_title));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.feed_image).getVisibility());

        // the first match finished 5 hours ago: the flipper with the podium of my league for it,
        // then my league's leaders
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The match time is written in UTC, so "5 hours ago" holds on any machine: 5 * 3,600,000
        // ms = 18,000,000 ms before now.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        DatabaseReference m1 = FirebaseDatabase.getInstance().getReference().child("Data").child("S1")
                .child("Matches").child("M1");
        m1.child("state").setValue("POST");
        m1.child("ts").setValue(utc.format(System.currentTimeMillis() - 5 * 3600_000L));
        TestApp.idle();
        // Only the first row changes type, from 10 to 11; the notice, the feed and both cards
        // stay.
        assertEquals(List.of(11, 12, 13, 14, 14), types(list));
        ViewPager pager = row(list, 0).findViewById(R.id.viewPager);
        PagerAdapter pages = pager.getAdapter();
        // Two pages: page 0 is the podium of the finished match and page 1 is the league leaders.
        assertEquals(2, pages.getCount());
        View podium = (View) pages.instantiateItem(pager, 0);
        assertEquals("Friends", text(podium, R.id.match_league));
        assertEquals("Amy Lee", text(podium, R.id.user_name_1));
        assertEquals("50", text(podium, R.id.user_points_1));
        assertEquals("Bob Ray", text(podium, R.id.user_name_3));
        View leaders = (View) pages.instantiateItem(pager, 1);
        assertEquals("Friends", text(leaders, R.id.leader_league));
        assertEquals("Amy Lee", text(leaders, R.id.user_name_1));
        assertEquals("120", text(leaders, R.id.user_points_1));
        // INVISIBLE keeps the third slot's space in the layout while showing nothing in it.
        assertEquals(View.INVISIBLE, leaders.findViewById(R.id.user_layout_3).getVisibility());
        // on the next refresh the pager makes its pages again rather than keep these
        assertEquals(PagerAdapter.POSITION_NONE, pages.getItemPosition(podium));
        // the flipper row bound again lets go of the pager adapter it had
        RecyclerView.ViewHolder flipper = list.getAdapter().createViewHolder(list, 11);
        list.getAdapter().bindViewHolder(flipper, 0);
        // The count is taken after the first bind; if a second bind of the same holder left it
        // higher, each rebind would leak a MatchProvider observer.
        int observers = MatchProvider.getInstance().countObservers();
        list.getAdapter().bindViewHolder(flipper, 0);
        assertEquals(observers, MatchProvider.getInstance().countObservers());

        // as a member of the club I join its league of the season
        View join = row(list, 4);
        assertEquals("Join League", text(join, R.id.league_action));
        join.findViewById(R.id.league_action).performClick();
        TestApp.idle();
        // A member who joins is stored as false under the league's members, whereas the creator
        // below is stored as true; the user's own Leagues entry is true in both cases.
        assertEquals(false, TestApp.read("Data", "Leagues", "L2", "members", "jdoe_example_com"));
        assertEquals(true, TestApp.read("Users", "jdoe_example_com", "Leagues", "L2"));
        // The join card leaves the list once joined, so it shrinks from five rows to four.
        assertEquals(List.of(11, 12, 13, 14), types(list));

        // as the office's admin I create its league of the new season; then no card is left
        View card = row(list, 3);
        assertEquals("Create League", text(card, R.id.league_action));
        card.findViewById(R.id.league_action).performClick();
        TestApp.idle();
        Map<?, ?> groupLeagues = (Map<?, ?>) TestApp.read("Groups", "g1", "Leagues");
        String key = (String) groupLeagues.keySet().iterator().next();
        // The new league key starts with the season id and the user key, followed by a suffix the
        // test does not check.
        assertTrue(key, key.startsWith("S1_jdoe_example_com_"));
        Map<?, ?> league = (Map<?, ?>) TestApp.read("Data", "Leagues", key);
        assertEquals("Office - S1", league.get("title"));
        assertEquals(true, ((Map<?, ?>) league.get("members")).get("jdoe_example_com"));
        assertEquals(true, TestApp.read("Users", "jdoe_example_com", "Leagues", key));
        // The create card goes too, leaving flipper, notice and feed.
        assertEquals(List.of(11, 12, 13), types(list));
    }

    @Test
    public void footerAndProfileOpenTheirScreens() {
        MainActivity home = home(TestApp.ME);
        // Each pair is a view id name and the class name of the screen it should start, relative
        // to the app package.
        String[][] buttons = {{"footer_matches", "main.schedule.ScheduleActivity"},
                {"footer_teams", "main.teams.TeamsActivity"}, {"footer_stats", "main.player.PlayerStatsActivity"},
                {"footer_chats", "chat.ChatHomeActivity"}, {"footer_groups", "main.group.MyGroupsActivity"},
                {"action_profile", "extra.profile.ProfileActivity"}};
        for (String[] button : buttons) {
            // The id is found by name with getIdentifier, so one loop can cover every button.
            View view = home.findViewById(home.getResources().getIdentifier(button[0], "id", home.getPackageName()));
            assertEquals(button[0], View.VISIBLE, view.getVisibility());
            view.performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals("com.elvario.playing11." + button[1], started.getComponent().getClassName());
        }
        // A regular user never sees the admin footer button.
        assertEquals(View.GONE, home.findViewById(R.id.footer_admin).getVisibility());

        // the super user, in no group, gets the admin button and no groups button
        Activity admin = home("jdoe@mail.example");
        assertEquals(View.GONE, admin.findViewById(R.id.footer_groups).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.footer_admin).getVisibility());
        admin.findViewById(R.id.footer_admin).performClick();
        assertNotNull(shadowOf(admin).getNextStartedActivity());
    }
}
