/*
 * Tests a league screen reached from the profile. start seeds the fixture once, guarded by a
 * static flag. open opens the profile, taps a league title, builds the league screen from the
 * intent it started and returns its list. dialog fetches the newest dialog, which each action
 * opens. The admin test adds, promotes, demotes and removes members and then deletes the league,
 * reading the database after each step. The member test checks that no admin action is offered and
 * that a join made in the background is listed on resume.
 */
package com.elvario.playing11.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileActivity;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppState;
import com.elvario.playing11.view.holder.MemberHolder;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20: a league's members and the league admin's actions, reached from the profile. */
@RunWith(RobolectricTestRunner.class)
public class LeagueActivityTest {

    /**
     * Static, so it outlives the per-test instances and the fixture is seeded only for the first
     * test.
     */
    private static boolean started;

    @Before
    public void start() throws Exception {
        if (!started) ProfileTest.home();
        started = true;
    }

    private static View open(String title) {
        ProfileActivity profile = ProfileTest.open(ProfileActivity.class, new Intent());
        ProfileTest.click(profile.findViewById(R.id.recyclerView), title);
        LeagueActivity league = ProfileTest.open(LeagueActivity.class, shadowOf(profile).getNextStartedActivity());
        // Checks that the screen took its title from the tapped league.
        assertEquals(title, league.getTitle());
        return league.findViewById(R.id.recyclerView);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void adminAddsRemovesPromotesAndDeletes() {
        View list = open("Office League");
        assertEquals("Add Members|Amy Adams|amy@example.com (0)|Bob Brown|bob@example.com (0)|"
                + "John Doe|jdoe@example.com (22)|Admin|Delete League|", ProfileTest.shown(list));

        ProfileTest.click(list, "Add Members");
        // An address with no user behind it only raises a toast; nothing is added.
        ProfileTest.answer(dialog(), "nobody@example.com");
        assertEquals("Not found, Ask them to install the app first!", ShadowToast.getTextOfLatestToast());
        // adding someone already in the league keeps their entry: the admin stays admin
        ProfileTest.click(list, "Add Members");
        ProfileTest.answer(dialog(), "jdoe@example.com");
        // Still true: adding an existing member does not overwrite their entry with the
        // plain-member false.
        assertEquals(Boolean.TRUE, TestApp.read("Data", "Leagues", "office", "members", "jdoe_example_com"));
        ProfileTest.click(list, "Add Members");
        ProfileTest.answer(dialog(), "carl@example.com");
        // A new member is written on both sides: under the league's members as false, and under
        // the user's Leagues as true.
        assertEquals(Boolean.FALSE, TestApp.read("Data", "Leagues", "office", "members", "carl_example_com"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "carl_example_com", "Leagues", "office"));
        // 4 members: maxMembersPerLeague reached, so no more adding
        assertFalse(ProfileTest.shown(list).contains("Add Members"));
        // Amy's row bound again as my own row offers nothing for her
        RecyclerView.ViewHolder row = ((RecyclerView) list).findViewHolderForAdapterPosition(2);
        // The row at position 2 is bound with the signed-in user as its member.
        MemberHolder.bind(row, UserProvider.getInstance().getUser("jdoe_example_com"), "office", true);
        Dialog before = ShadowDialog.getLatestDialog();
        row.itemView.findViewById(R.id.player_card).performClick();
        // The same dialog as before means the tap opened nothing new.
        assertSame(before, ShadowDialog.getLatestDialog());
        ((RecyclerView) list).getAdapter().notifyDataSetChanged();

        ProfileTest.click(list, "Amy Adams");
        // Position 1 is the admin toggle; its label follows the member's current state, so the
        // same tap promotes here and demotes below.
        dialog().getListView().performItemClick(null, 1, 1);   // Make Group Admin
        TestApp.idle();
        assertEquals(Boolean.TRUE, TestApp.read("Data", "Leagues", "office", "members", "amy_example_com"));
        ProfileTest.click(list, "Amy Adams");
        dialog().getListView().performItemClick(null, 1, 1);   // Dismiss as Admin
        TestApp.idle();
        assertEquals(Boolean.FALSE, TestApp.read("Data", "Leagues", "office", "members", "amy_example_com"));

        ProfileTest.click(list, "Bob Brown");
        // Position 0 asks for removal, which needs a second confirm dialog before anything is
        // written.
        dialog().getListView().performItemClick(null, 0, 0);   // Remove Bob Brown
        TestApp.idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertNull(TestApp.read("Data", "Leagues", "office", "members", "bob_example_com"));
        // Removal deletes both links, the league's member entry and the user's league entry.
        assertNull(TestApp.read("Users", "bob_example_com", "Leagues", "office"));

        ProfileTest.click(list, "Delete League");
        // Deleting also asks for confirmation first.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertNull(TestApp.read("Data", "Leagues", "office"));
        // Checks every member left after the removal; each link back to the league is gone.
        for (String user : new String[] {"jdoe_example_com", "amy_example_com", "carl_example_com"})
            assertNull(TestApp.read("Users", user, "Leagues", "office"));
    }

    @Test
    public void memberSeesNoAdminActions() {
        View list = open("Friends League");
        // Friends League is not run by the signed-in user, so the admin-only row is absent.
        assertFalse(ProfileTest.shown(list).contains("Delete League"));
        Dialog before = ShadowDialog.getLatestDialog();
        ProfileTest.click(list, "Amy Adams");
        // Tapping another member as a plain member opens no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        // a member who joins while the app is in the background is listed on return
        AppState.onPause();
        // Written while the app state is paused; the list must still show it once the app resumes.
        FirebaseDatabase.getInstance().getReference().child("Data/Leagues/friends/members/bob_example_com").setValue(false);
        TestApp.idle();
        AppState.onResume();
        String rows = ProfileTest.shown(list);
        assertTrue(rows, rows.contains("Bob Brown"));
    }
}
