/*
 * Drives the pick screen of an open match through a Robolectric activity against a seeded fixture,
 * signed in as the fixed test user. Before each test, the shared setup deletes that user's stored
 * pick for match MC and then opens the screen. The three tests cover the header and league list
 * together with a submitted pair, the two-pick limit and its error states, and whether a destroyed
 * screen still observes the providers.
 */
package com.elvario.playing11.match.current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.UserProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/** J7: picking two players while selection is open, and who else has picked in my league. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CurrMatchTest {

    /**
     * Static, so later tests in this class skip reseeding while the class stays loaded; each test
     * still removes its own pick below.
     */
    private static boolean seeded;
    private CurrMatchActivity screen;
    private RecyclerView grid;

    @Before
    public void open() throws Exception {
        // Seeds only on the first run, then sets the flag so that later runs go straight to the
        // reset below.
        if (!seeded) TestApp.seed(TestApp.fixture("match-screens.json"));
        seeded = true;
        // each test starts without my pick
        FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Selection")
                .child("MC").child("jdoe_example_com").removeValue();
        // Signs in and launches first, so the pick screen built next finds a user and loaded data.
        TestApp.signIn(TestApp.ME);
        TestApp.launch(new Intent());
        screen = Robolectric.buildActivity(CurrMatchActivity.class, new Intent().putExtra("MATCH_ID", "MC")).setup().get();
        // Idles several times because one pass can queue further work, such as loads that answer
        // earlier loads.
        for (int i = 0; i < 5; i++) TestApp.idle();
        grid = screen.findViewById(R.id.match_player_recyclerView);
    }

    /** Taps the player card at a grid position (team 1 left, team 2 right). */
    private void tap(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // tall screen qualifier keeps every card on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.player_card_layout).performClick();
        TestApp.idle();
    }

    /**
     * Depth-first search for any TextView whose whole text equals the given string; a partial
     * match does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Returns the adapter's selected player keys in the order the adapter holds them, which the
     * limit test relies on.
     */
    private List<String> picked() {
        List<String> keys = new ArrayList<>();
        for (Player p : ((CM_SelectableRecyclerAdapter) grid.getAdapter()).getSelectedPlayers()) keys.add(p.getKey());
        return keys;
    }

    @Test
    public void pickTwoAndSubmit() {
        // The title is built from the match number and both team abbreviations.
        assertEquals("6  •  RED v BLU", screen.getTitle().toString());
        String countdown = ((TextView) screen.findViewById(R.id.match_countdown)).getText().toString();
        // Only the prefix is checked because the remaining minutes and seconds keep changing.
        assertTrue(countdown, countdown.startsWith("Selection closes in 01:"));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Friends", tabs.getTabAt(1).getText().toString());

        // who has picked in my league: Amy; Bob and I are still waited for
        RecyclerView league = screen.findViewById(R.id.recyclerView);
        // Two rows yet three names: the checks only need each name somewhere in the list, not one
        // row per name.
        assertEquals(2, league.getAdapter().getItemCount());
        assertTrue(shows(league, "Amy Lee"));
        assertTrue(shows(league, "You"));
        assertTrue(shows(league, "Bob Ray"));

        // a closed screen no longer follows my pick
        ActivityController<CurrMatchActivity> closed = Robolectric.buildActivity(CurrMatchActivity.class,
                new Intent().putExtra("MATCH_ID", "MC")).setup();
        TestApp.idle();
        TextView closedPick = closed.get().findViewById(R.id.selected_player1_fn);
        String unpicked = closedPick.getText().toString();
        closed.destroy();

        // Positions 0 and 1 are the first card of each team, giving keys p1 and p3.
        tap(0);   // Arun (RED)
        tap(1);   // Carl (BLU)
        screen.findViewById(R.id.select_players_submit).performClick();
        // Idles repeatedly so the write and the listeners that answer it have all run.
        for (int i = 0; i < 3; i++) TestApp.idle();
        assertEquals(unpicked, closedPick.getText().toString());
        Map<?, ?> mine = (Map<?, ?>) TestApp.read("Data", "S1", "Selection", "MC", "jdoe_example_com");
        assertEquals("p1", mine.get("pid1"));
        assertEquals("p3", mine.get("pid2"));
        // The stored time must lie within a minute of now, so it was stamped at submit.
        assertTrue(Math.abs(System.currentTimeMillis() - (Long) mine.get("ts")) < 60_000);
        // The first pick's first name and the second pick's last name show in the summary.
        assertEquals("Arun", ((TextView) screen.findViewById(R.id.selected_player1_fn)).getText().toString());
        assertEquals("Young", ((TextView) screen.findViewById(R.id.selected_player2_ln)).getText().toString());
        // Once submitted, my row shows my full name in place of the waiting label.
        assertTrue(shows(league, "John Doe"));
        assertTrue(!shows(league, "You"));
    }

    /** At most two picks: a third is refused with the app's message; a pick taps off again. */
    @Test
    public void twoPickLimit() {
        View error = screen.findViewById(R.id.selection_error);
        // Submitting with one pick must show the error.
        tap(0);
        screen.findViewById(R.id.select_players_submit).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        tap(1);
        // The third tap, on position 2, is refused, so only p1 and p3 stay selected.
        tap(2);
        assertEquals(List.of("p1", "p3"), picked());
        assertTrue(shows(screen.getWindow().getDecorView(), "Already selected 2, tap to remove."));
        // Tapping a selected card removes it, freeing a slot; the newcomer goes after p3, giving
        // [p3, p2].
        tap(0);
        tap(2);
        assertEquals(List.of("p3", "p2"), picked());
        screen.findViewById(R.id.select_players_submit).performClick();
        // A valid pair hides the error, and pid2 holds the second pick in selection order.
        assertEquals(View.GONE, error.getVisibility());
        TestApp.idle();
        assertEquals("p2", TestApp.read("Data", "S1", "Selection", "MC", "jdoe_example_com", "pid2"));
    }

    /** Closing the screen lets go of the providers its lists follow. */
    @Test
    public void closedScreenLeavesProviders() {
        // All four are java.util.Observable, so countObservers shows whether the screen
        // deregistered.
        Observable[] providers = {PlayerProvider.getInstance(), TeamProvider.getInstance(),
                SelectionProvider.getInstance(), UserProvider.getInstance()};
        List<Integer> before = new ArrayList<>();
        // The counts include the setup's screen, which stays open throughout, so only the extra
        // screen's registrations are compared.
        for (Observable p : providers) before.add(p.countObservers());
        ActivityController<CurrMatchActivity> other = Robolectric.buildActivity(CurrMatchActivity.class,
                new Intent().putExtra("MATCH_ID", "MC")).setup();
        TestApp.idle();
        // Runs the full teardown order pause, stop, destroy before counting again.
        other.pause().stop().destroy();
        List<Integer> after = new ArrayList<>();
        for (Observable p : providers) after.add(p.countObservers());
        assertEquals(before, after);
    }
}
