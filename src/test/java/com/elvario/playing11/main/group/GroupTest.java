/*
 * Covers the group screens reached from the home footer: the list of my groups, a group's league
 * tabs, its season and match winners, its members, and the options menu. One home activity is kept
 * in a static field across tests, so later tests see database changes made by earlier ones. The
 * helpers open a group through the list, select a pager page and return its fragment view, spell
 * out the tab titles, build the options menu on a MenuBuilder, and tap a member's hexagon. Dialogs
 * are reached through Robolectric's latest-dialog shadow, and every outcome is checked by reading
 * the database back.
 */
package com.elvario.playing11.main.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.match.previous.PrevMatchActivity;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppState;
import com.elvario.playing11.view.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

/** J23: my groups, a group's league tabs, season winners and members, and the group menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private static MainActivity home;

    @Before
    public void start() throws Exception {
        // Builds home once; the static field keeps it for the rest of the tests in this class.
        if (home == null) home = ProfileTest.home();
    }

    /** From the home footer (two groups: the list) to the group of that title. */
    private static GroupActivity open(String title) {
        home.findViewById(R.id.footer_groups).performClick();
        MyGroupsActivity groups = ProfileTest.open(MyGroupsActivity.class, shadowOf(home).getNextStartedActivity());
        View list = groups.findViewById(R.id.recyclerView);
        // The list row must show the title, then 2 and "members", so the group is checked to have
        // two members before it is opened.
        assertTrue(ProfileTest.shown(list).contains(title + "|2|members|"));
        ProfileTest.click(list, title);
        GroupActivity group = ProfileTest.open(GroupActivity.class, shadowOf(groups).getNextStartedActivity());
        assertEquals(title, group.getTitle());
        return group;
    }

    private static View page(GroupActivity group, int index) {
        ViewPager pager = group.findViewById(R.id.viewPager);
        // Selecting the page first makes the pager create its fragment; idle then lets it load
        // before getView is read.
        pager.setCurrentItem(index);
        TestApp.idle();
        View page = ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
        // Called for its effect of laying out and rendering the page, so rows are ready for the
        // caller; its result is not used here.
        ProfileTest.shown(page);
        return page;
    }

    private static String tabs(GroupActivity group) {
        TabLayout tabs = group.findViewById(R.id.tabLayout);
        StringBuilder sb = new StringBuilder();
        // Each tab title is followed by a pipe, e.g. "Leagues|Members|".
        for (int i = 0; i < tabs.getTabCount(); i++) sb.append(tabs.getTabAt(i).getText()).append('|');
        return sb.toString();
    }

    private static Menu menu(GroupActivity group) {
        // onCreateOptionsMenu is called directly on a MenuBuilder so the test can read the
        // visibility that the activity sets on each item.
        MenuBuilder menu = new MenuBuilder(group);
        group.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps the hexagon of the member of that name. */
    private static void member(View page, String name) {
        ProfileTest.shown(page);
        // Each touchable hexagon with id background is matched against the player_name in its
        // parent row; the first match wins.
        for (View hex : page.getTouchables()) {
            View row = (View) hex.getParent();
            if (hex.getId() == R.id.background
                    && name.equals(((TextView) row.findViewById(R.id.player_name)).getText().toString())) {
                hex.performClick();
                TestApp.idle();
                return;
            }
        }
        // Reaching this line means no row has that name, and the error names the member that was
        // looked for.
        throw new AssertionError(name);
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void adminManagesGroup() {
        GroupActivity group = open("Friends");
        assertEquals("Leagues|Members|", tabs(group));
        // the season winners of its leagues; the deleted one of Groups/g_friends/Leagues is left out
        String rows = ProfileTest.shown(page(group, 0));
        assertTrue(rows, rows.startsWith("Season Winners|T20-2025 ⑳|John Doe|Created - "));
        ProfileTest.click(page(group, 0), "John Doe");
        Intent standings = shadowOf(group).getNextStartedActivity();
        assertEquals(StandingsActivity.class.getName(), standings.getComponent().getClassName());
        assertEquals("oldies", standings.getStringExtra("LEAGUE_ID"));
        // a new winner set while the app is in the background shows on return; a key that is not
        // a rank is passed over
        AppState.onPause();
        // "00000001" is read as a rank, so Amy with 300 points becomes the winner; the key "me" is
        // skipped even though it holds 250.
        FirebaseDatabase.getInstance().getReference().child("Data/Leagues/oldies/points").setValue(Map.of(
                "00000001", Map.of("key", "amy_example_com", "points", 300),
                "me", Map.of("key", "jdoe_example_com", "points", 250)));
        TestApp.idle();
        AppState.onResume();
        rows = ProfileTest.shown(page(group, 0));
        assertTrue(rows, rows.startsWith("Season Winners|T20-2025 ⑳|Amy Adams|Created - "));

        View members = page(group, 1);
        assertEquals("Amy Adams|John Doe|", ProfileTest.shown(members));
        member(members, "Amy Adams");
        // Item 1 of the member dialog makes that member a group admin, stored as TRUE.
        dialog().getListView().performItemClick(null, 1, 1);   // Make Group Admin
        TestApp.idle();
        assertEquals(Boolean.TRUE, TestApp.read("Groups", "g_friends", "members", "amy_example_com"));
        member(members, "Amy Adams");
        dialog().getListView().performItemClick(null, 0, 0);   // Remove Amy Adams
        TestApp.idle();
        // Removing a member asks for confirmation, and the positive button removes them from both
        // the group and the user's Groups.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertNull(TestApp.read("Groups", "g_friends", "members", "amy_example_com"));
        assertNull(TestApp.read("Users", "amy_example_com", "Groups", "g_friends"));

        Menu menu = menu(group);
        assertTrue(menu.findItem(R.id.action_add_member).isVisible());
        assertTrue(menu.findItem(R.id.action_edit_group).isVisible());
        shadowOf(group).clickMenuItem(R.id.action_add_member);
        ProfileTest.answer(dialog(), "nobody@example.com");
        // An email with no user shows this toast and adds nobody.
        assertEquals("Not found, Ask them to install the app first!", ShadowToast.getTextOfLatestToast());
        shadowOf(group).clickMenuItem(R.id.action_add_member);
        ProfileTest.answer(dialog(), "carl@example.com");
        // A member who is added is FALSE in the group but TRUE under their own Groups.
        assertEquals(Boolean.FALSE, TestApp.read("Groups", "g_friends", "members", "carl_example_com"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "carl_example_com", "Groups", "g_friends"));
        // adding myself again keeps me admin
        shadowOf(group).clickMenuItem(R.id.action_add_member);
        ProfileTest.answer(dialog(), TestApp.ME);
        assertEquals(Boolean.TRUE, TestApp.read("Groups", "g_friends", "members", "jdoe_example_com"));

        // a name needs 5 characters or more
        shadowOf(group).clickMenuItem(R.id.action_edit_group);
        ProfileTest.answer(dialog(), "Pals");
        // "Pals" has 4 characters and is rejected with the title unchanged; "Old Pals" has 8 and
        // is accepted.
        assertEquals("Error! Name must be 5+ letter", ShadowToast.getTextOfLatestToast());
        assertEquals("Friends", TestApp.read("Groups", "g_friends", "title"));
        shadowOf(group).clickMenuItem(R.id.action_edit_group);
        ProfileTest.answer(dialog(), "Old Pals");
        assertEquals("Old Pals", TestApp.read("Groups", "g_friends", "title"));
        // The new name is written to the database and also shown as the activity title.
        assertEquals("Old Pals", group.getTitle());
    }

    @Test
    public void memberSeesLeagueTabAndCreatesUpToLimit() {
        // closed group screens stop following the groups
        int observers = GroupsProvider.getInstance().countObservers();
        // Each screen is built and destroyed at once; the count must return to its earlier value,
        // so destroy removes any observer that setup added.
        Robolectric.buildActivity(MyGroupsActivity.class).setup().destroy();
        Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("GROUP_ID", "g_work")).setup().destroy();
        assertEquals(observers, GroupsProvider.getInstance().countObservers());

        GroupActivity group = open("Work");
        // A member's group shows its active league as the first tab, before Leagues and Members.
        assertEquals("T20-2027|Leagues|Members|", tabs(group));
        // the group's active league: its match winners, newest first
        View matches = page(group, 0);
        assertTrue(ProfileTest.shown(matches).startsWith("Match Winners|2  •  BLU v RED|Amy Adams|1  •  RED v BLU|Amy Adams|Open League|"));
        ProfileTest.click(matches, "1  •  RED v BLU");
        // ProfileTest.next gives the class name of the next activity started from the group
        // screen.
        assertEquals(PrevMatchActivity.class.getName(), ProfileTest.next(group));

        Menu menu = menu(group);
        // A non-admin sees neither the add-member item nor the edit-group item.
        assertFalse(menu.findItem(R.id.action_add_member).isVisible());
        assertFalse(menu.findItem(R.id.action_edit_group).isVisible());
        Dialog before = ShadowDialog.getLatestDialog();
        member(page(group, 2), "Amy Adams");
        // Tapping a member as a non-admin opens no dialog, so the latest dialog is still the one
        // from before.
        assertSame(before, ShadowDialog.getLatestDialog());

        // maxGroupPerUser is 4: one more group, then "Oh Snap!"
        shadowOf(group).clickMenuItem(R.id.action_create_group);
        ProfileTest.answer(dialog(), "Cricket Club");
        Intent created = shadowOf(group).getNextStartedActivity();
        String key = created.getStringExtra("GROUP_ID");
        // The new group's key starts with the creator's user key and is passed to the started
        // screen as GROUP_ID.
        assertTrue(key, key.startsWith("jdoe_example_com_"));
        Map<?, ?> stored = (Map<?, ?>) TestApp.read("Groups", key);
        assertEquals("Cricket Club", stored.get("title"));
        assertEquals(Map.of("jdoe_example_com", true), stored.get("members"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "jdoe_example_com", "Groups", key));
        GroupActivity mine = ProfileTest.open(GroupActivity.class, created);
        shadowOf(mine).clickMenuItem(R.id.action_create_group);
        // Read through the AlertDialog title view from androidx.appcompat.
        assertEquals("Oh Snap!", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // a group or a user missing from the database is asked for once, not again on each
        // notification that its own answer brings
        TestApp.idle();
        AtomicInteger updates = new AtomicInteger();
        Observer asker = (o, a) -> {
            // The cap of 9 stops the loop even if each request caused another notification; each
            // call below the cap asks again for a group and a user that do not exist.
            if (updates.incrementAndGet() < 9) {
                GroupsProvider.getInstance().getGroup("G404");
                UserProvider.getInstance().getUser("nobody_example_com");
            }
        };
        GroupsProvider.getInstance().addObserver(asker);
        UserProvider.getInstance().addObserver(asker);
        TestApp.idle();
        GroupsProvider.getInstance().deleteObserver(asker);
        UserProvider.getInstance().deleteObserver(asker);
        // Only 4 notifications arrive in total, so the repeated requests made on later
        // notifications bring no further ones.
        assertEquals(4, updates.get());
    }
}
