/*
 * Opens the upcoming match MN under a fixed time zone and checks its header, its countdown to
 * selection and both squads, including the honeycomb layout of player cells. It then rebinds the
 * countdown row to a different match, changes a squad while the app is paused, and checks that
 * observers are released after teardown. Last, opening a match whose selection is already open
 * must redirect to the pick screen and finish.
 */
package com.elvario.playing11.match.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.AppState;
import com.elvario.playing11.view.holder.TimerHolder;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/** J6: the upcoming match with its countdown to selection and both squads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NextMatchTest {

    /**
     * Reads a TextView's text by id within a row view.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void upcomingMatchShowsCountdownAndSquads() throws Exception {
        // a zone whose offset in 1970 (+1) differs from its raw offset today (0)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        TestApp.seed(TestApp.fixture("match-screens.json"));
        TestApp.signIn(TestApp.ME);
        TestApp.launch(new Intent());
        // The baseline observer count, compared after this screen is destroyed.
        int observers = TeamProvider.getInstance().countObservers();
        ActivityController<NextMatchActivity> screen = Robolectric.buildActivity(NextMatchActivity.class,
                new Intent().putExtra("MATCH_ID", "MN")).setup();
        NextMatchActivity next = screen.get();
        for (int i = 0; i < 5; i++) TestApp.idle();
        assertEquals("8  •  RED v BLU", next.getTitle().toString());
        RecyclerView list = next.findViewById(R.id.recyclerView);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        // 23 is the match header, 22 the countdown, then each team adds a name row (55) and a
        // squad row (50).
        assertEquals(List.of(23, 22, 55, 50, 55, 50), types);

        assertEquals("Red Rockets", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.match_team1));
        // selection opens 24 h before the start, 30 h away: in 0 days and 5 hours (and 59 minutes)
        View timer = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Selection Opens In", text(timer, R.id.match_cd_title));
        // Days and hours are each shown as two digits.
        assertEquals("00 05", text(timer, R.id.match_cd_days) + " " + text(timer, R.id.match_cd_hours));
        assertEquals("Blue Blazers", text(list.findViewHolderForAdapterPosition(4).itemView, R.id.team_name));

        RecyclerView squad = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.recyclerView);
        // Row 5 is the second team's squad, which holds five players.
        assertEquals(5, squad.getAdapter().getItemCount());
        // a honeycomb: a column of 3 and a column of 2, equal cells, the small column half a cell lower
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < 5; i++) heights.add(squad.findViewHolderForAdapterPosition(i).itemView.getHeight());
        // A set of the five heights has size 1 only when every cell is the same height.
        assertEquals(heights.toString(), 1, new HashSet<>(heights).size());
        int top0 = squad.findViewHolderForAdapterPosition(0).itemView.getTop();
        int top1 = squad.findViewHolderForAdapterPosition(1).itemView.getTop();
        // The first cell of the second column starts halfway between the tops of cells 0 and 1,
        // that is, half a cell lower.
        assertEquals((top0 + top1) / 2, squad.findViewHolderForAdapterPosition(3).itemView.getTop());
        View carl = squad.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Carl Young", text(carl, R.id.player_name));
        // Tapping a cell's background opens the profile with that player's key.
        carl.findViewById(R.id.background).performClick();
        Intent profile = shadowOf(next).getNextStartedActivity();
        assertEquals("com.elvario.playing11.main.player.PlayerProfileActivity", profile.getComponent().getClassName());
        assertEquals("p3", profile.getStringExtra("PLAYER_ID"));

        // the countdown row bound again for a match whose selection is open stops MN's countdown
        TimerHolder.bind(list.findViewHolderForAdapterPosition(1), "Selection Opens In",
                MatchProvider.getInstance().getMatch("MC"));
        // Seven hours passes the moment MN's selection would open, and no screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7));
        assertNull(shadowOf(next).getNextStartedActivity());

        // a squad change while the app is in the background shows on return; closing the screen
        // lets go of the providers
        AppState.onPause();
        FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Teams").child("RED")
                .child("Players").child("p2").removeValue();
        TestApp.idle();
        AppState.onResume();
        TestApp.idle();
        RecyclerView red = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recyclerView);
        // RED's squad, at row 3, drops to one player after p2 is removed.
        assertEquals(1, red.getAdapter().getItemCount());
        screen.pause().stop().destroy();
        assertEquals(observers, TeamProvider.getInstance().countObservers());

        // a match whose selection is open goes on to the pick screen
        NextMatchActivity open = Robolectric.buildActivity(NextMatchActivity.class,
                new Intent().putExtra("MATCH_ID", "MC")).setup().get();
        // MC's selection is open, so this screen finishes at once and starts the pick screen.
        assertTrue(open.isFinishing());
        assertEquals("com.elvario.playing11.match.current.CurrMatchActivity",
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }
}
