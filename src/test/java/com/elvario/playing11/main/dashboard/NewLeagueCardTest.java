/*
 * Checks the home card that lets a user join a group's league of the active series, or lets a
 * group admin create one. The ProfileTest helpers build the home screen, render a list's visible
 * texts as one pipe-joined string, and tap the row holding a given text. After each tap the test
 * reads the league and user records from the database, and finally confirms that neither card is
 * still shown.
 */
package com.elvario.playing11.main.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J3e: the home card that joins a group's league of the active series, or creates it for a group admin. */
@RunWith(RobolectricTestRunner.class)
public class NewLeagueCardTest {

    @Test
    public void joinsAndCreatesGroupLeague() throws Exception {
        View list = ProfileTest.home().findViewById(R.id.recyclerView);
        String cards = ProfileTest.shown(list);
        // The trailing pipe matches the whole text "Join League" and not a longer text that begins
        // with it.
        assertTrue(cards, cards.contains("Join League|"));
        assertTrue(cards, cards.contains("Create League|"));

        // a member of Work joins its league "open"
        ProfileTest.click(list, "Join League");
        // The joiner is stored as FALSE under members but TRUE under the user's Leagues; the
        // creator below is TRUE in both places.
        assertEquals(Boolean.FALSE, TestApp.read("Data", "Leagues", "open", "members", "jdoe_example_com"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "jdoe_example_com", "Leagues", "open"));

        // the admin of Club creates one
        ProfileTest.click(list, "Create League");
        Map<?, ?> groupLeagues = (Map<?, ?>) TestApp.read("Groups", "g_club", "Leagues");
        String key = groupLeagues.keySet().iterator().next().toString();
        // The key is built from the series id and the user key, followed by a suffix the test does
        // not check.
        assertTrue(key, key.startsWith("T20-2027_jdoe_example_com_"));
        Map<?, ?> league = (Map<?, ?>) TestApp.read("Data", "Leagues", key);
        assertEquals("Club - T20-2027", league.get("title"));
        assertEquals("The T20 league, season 2027", league.get("desc"));
        // Map equality proves the creator is the new league's only member.
        assertEquals(Map.of("jdoe_example_com", true), league.get("members"));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "jdoe_example_com", "Leagues", key));
        cards = ProfileTest.shown(list);
        // Both cards are gone once joined and created.
        assertFalse(cards, cards.contains("Join League|") || cards.contains("Create League|"));
    }
}
