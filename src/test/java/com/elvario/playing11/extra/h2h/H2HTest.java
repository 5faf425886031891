/*
 * Drives the head-to-head screen from the standings of a league. fromStandings opens the
 * standings, taps the other member's name and builds the screen from the intent that tap started.
 * follow inflates the options menu into a bare MenuBuilder so the follow item can be checked
 * without a toolbar. The one test covers the totals and picks, follow and unfollow writing both
 * users' records, a live pick change, the release of the observer when the screen closes, and
 * sorting a large league with tied points.
 */
package com.elvario.playing11.extra.h2h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** J22: head-to-head with another member, opened from the standings, and following in the global league. */
@RunWith(RobolectricTestRunner.class)
public class H2HTest {

    private static H2HActivity fromStandings(String league) {
        StandingsActivity standings = ProfileTest.open(StandingsActivity.class, new Intent().putExtra("LEAGUE_ID", league));
        // The helper lays out the pager, finds the row by its visible text and clicks the nearest
        // ancestor that has a click listener.
        ProfileTest.click(standings.findViewById(R.id.viewPager), "Amy Adams");
        return ProfileTest.open(H2HActivity.class, shadowOf(standings).getNextStartedActivity());
    }

    private static String text(H2HActivity h2h, int id) {
        return ((TextView) h2h.findViewById(id)).getText().toString();
    }

    private static MenuItem follow(H2HActivity h2h) {
        // A fresh MenuBuilder is filled by onCreateOptionsMenu itself, so the test sees exactly
        // what the screen adds and whether it hides the item.
        MenuBuilder menu = new MenuBuilder(h2h);
        h2h.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_follow);
    }

    @Test
    public void totalsPicksAndFollow() throws Exception {
        // Seeds the league fixture and signs in; the standings and head-to-head screens read this
        // data, so this must run first.
        ProfileTest.home();
        H2HActivity h2h = fromStandings("office");
        assertEquals("John Doe vs Amy Adams", text(h2h, R.id.user_1_name) + " vs " + text(h2h, R.id.user_2_name));
        assertEquals("120 150", text(h2h, R.id.user_1_score) + " " + text(h2h, R.id.user_2_score));
        assertEquals("40 80 50 100", text(h2h, R.id.user_1_min) + " " + text(h2h, R.id.user_1_max) + " "
                + text(h2h, R.id.user_2_min) + " " + text(h2h, R.id.user_2_max));
        assertEquals("(2) 60 75 (2)", text(h2h, R.id.user_1_average) + " " + text(h2h, R.id.user_2_average));
        // 30 is the gap between the two scores above: 150 minus 120.
        assertEquals("You are 30 points behind", text(h2h, R.id.user_summary));
        // Hidden in the office league; the same item is visible in the global league below.
        assertFalse(follow(h2h).isVisible());

        // medal counts (gold silver bronze), then the matches newest first with both league
        // positions after each; a tap shows the picks
        View list = h2h.findViewById(R.id.recyclerView);
        String rows = ProfileTest.shown(list);
        assertEquals("1|0|1|Medals|1|1|0|2  •  BLU v RED|2|80|50|1|1  •  RED v BLU|3|40|100|1|", rows);
        ProfileTest.click(list, "2  •  BLU v RED");
        rows = ProfileTest.shown(list);
        assertTrue(rows, rows.contains("|[100%] Arun Kumar|50|[100%] Dev Patel|30|50|Ben Stone [100%]|0|Carl Young [100%]|"));

        // in the global league: follow, then unfollow
        h2h = fromStandings("T20-2027");
        assertTrue(follow(h2h).isVisible());
        // clickMenuItem sends the item to the activity's onOptionsItemSelected; idle then lets the
        // database writes finish before they are read back.
        shadowOf(h2h).clickMenuItem(R.id.action_follow);
        TestApp.idle();
        assertEquals(Boolean.TRUE, TestApp.read("Users", "jdoe_example_com", "Follows", "amy_example_com"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "amy_example_com", "Followers", "jdoe_example_com"));
        shadowOf(h2h).clickMenuItem(R.id.action_follow);
        TestApp.idle();
        // Unfollowing removes the only entry, so the whole Follows node, and Followers on the
        // other side, reads back as null.
        assertNull(TestApp.read("Users", "jdoe_example_com", "Follows"));
        assertNull(TestApp.read("Users", "amy_example_com", "Followers"));

        // a pick that changes while the screen is open counts once; a closed screen is let go
        Intent office = new Intent().putExtra("USER_ID", "amy_example_com").putExtra("LEAGUE_ID", "office");
        // The controller is kept so that this screen can later be paused, stopped and destroyed on
        // demand.
        ActivityController<H2HActivity> open = Robolectric.buildActivity(H2HActivity.class, office).setup();
        TestApp.idle();
        DatabaseReference amyPick = FirebaseDatabase.getInstance().getReference()
                .child("Data/T20-2027/Selection/M101/amy_example_com/pt1");
        amyPick.setValue(70);
        TestApp.idle();
        // Only the second score changes, from 150 to 160, after the selection under the other
        // member's key is rewritten.
        assertEquals("120 160", text(open.get(), R.id.user_1_score) + " " + text(open.get(), R.id.user_2_score));
        // Counted while the screen is still open, so the drop after destroy can be measured
        // against it.
        int observers = PlayerProvider.getInstance().countObservers();
        open.pause().stop().destroy();
        amyPick.setValue(80);
        TestApp.idle();
        // The destroyed screen's views stay readable but keep 160, because nothing updates them
        // after the second write.
        assertEquals("160", text(open.get(), R.id.user_2_score));
        // Exactly one observer is gone: the one the closed screen held.
        assertEquals(observers - 1, PlayerProvider.getInstance().countObservers());

        // 40 members, many of them level on points: the positions still sort
        Map<String, Object> members = new HashMap<>(), points = new HashMap<>();
        // Index 0 is the signed-in user, index 1 the other member, and the rest are filler keys.
        // Points i % 3 * 10 cycle 0, 10, 20, so i = 4 gets 10, and 14, 13 and 13 members share
        // each of the three scores.
        for (int i = 0; i < 40; i++) {
            String key = i == 0 ? "jdoe_example_com" : i == 1 ? "amy_example_com" : "m" + i;
            // false marks a plain member, the same value a join or an add writes; admins hold
            // true.
            members.put(key, false);
            points.put(key, i % 3 * 10);
        }
        FirebaseDatabase.getInstance().getReference().child("Data/Leagues/big").setValue(
                Map.of("title", "Big", "series", "T20-2027", "members", members, "results", Map.of("M101", points)));
        // Asks the provider for the new league before the screen opens, so idle can load it first.
        LeagueProvider.getInstance().getLeague("big");
        TestApp.idle();
        office.putExtra("LEAGUE_ID", "big");
        rows = ProfileTest.shown(ProfileTest.open(H2HActivity.class, office).findViewById(R.id.recyclerView));
        // Both users are at 0 medals here; the first user has 0 points and the second has 10.
        assertTrue(rows, rows.startsWith("0|0|0|Medals|0|0|0|2  •  BLU v RED|"));
    }
}
