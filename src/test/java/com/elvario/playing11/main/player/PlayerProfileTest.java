/*
 * Opens a player's profile from a team's squad and checks its list: the name card, the fantasy and
 * batting summaries, and one row per match. The static intent is built once, after the player
 * fixture is seeded and the user signed in. show builds the profile, idles and lays out the list
 * until it has child views, and requires the empty view to be hidden. Other tests open profiles
 * directly by PLAYER_ID, including a player with no results and a profile that must redraw when a
 * result in the database changes.
 */
package com.elvario.playing11.main.player;

import static com.elvario.playing11.main.teams.TeamsTest.click;
import static com.elvario.playing11.main.teams.TeamsTest.find;
import static com.elvario.playing11.main.teams.TeamsTest.layout;
import static com.elvario.playing11.main.teams.TeamsTest.open;
import static com.elvario.playing11.main.teams.TeamsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.main.teams.TeamInfoActivity;
import com.elvario.playing11.main.teams.TeamsActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J13 player profile, reached from a team's squad: card, summaries and per-match rows, or none. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {

    static Intent home;

    @Before
    public void start() throws Exception {
        // Seeding and sign-in run only before the first test; later tests reuse the stored launch
        // intent.
        if (home != null) return;
        TestApp.seed(TestApp.fixture("players-db.json"));
        TestApp.signIn(TestApp.ME);
        home = TestApp.launch(new Intent());
    }

    @Test
    public void profileFromSquadShowsSummariesAndMatches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Activity teams = open(main, R.id.footer_teams, TeamsActivity.class);
        layout(teams.findViewById(R.id.recyclerView));
        click(find(teams.findViewById(R.id.recyclerView), "Red Rockets"), R.id.team_card);
        Activity team = Robolectric.buildActivity(TeamInfoActivity.class,
                shadowOf(teams).getNextStartedActivity()).setup().get();
        TestApp.idle();
        layout(team.findViewById(R.id.recyclerView));
        click(find(team.findViewById(R.id.recyclerView), "Arun Kumar"), R.id.background);

        Activity profile = show(shadowOf(team).getNextStartedActivity());
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        List<String> shown = texts(list);
        assertEquals(List.of("Arun", "Kumar"), shown.subList(0, 2));
        assertTrue(shown.toString(), shown.contains("Red Rockets"));
        int fantasy = shown.indexOf("Fantasy Summary");
        assertTrue(shown.toString(), fantasy > 0);
        // Points, Average, Max, Min over the two matches
        assertEquals(List.of("200", "Points", "100", "Average", "120", "Max", "80", "Min"),
                shown.subList(fantasy + 1, fantasy + 9));
        int batting = shown.indexOf("Batting Summary");
        // 160 runs from 90 balls gives a strike rate of 160 / 90 * 100 = 177.78; the average is
        // 160 because only one innings ended in a dismissal.
        assertEquals(List.of("2", "Innings", "160", "Runs", "177.78", "Strike Rate", "160", "Average"),
                shown.subList(batting + 1, batting + 9));
        assertTrue(shown.indexOf("Batting Stats") > batting);
        // A player who has no bowling gets no bowling summary at all.
        assertEquals(-1, shown.indexOf("Bowling Summary"));
        // one row per match in time order, the player of the match marked with the trophy
        assertTrue(shown.toString(), shown.indexOf("vs BLU \uD83C\uDFC6") < shown.lastIndexOf("vs BLU"));
        assertEquals(2, shown.stream().filter(t -> t.startsWith("vs BLU")).count());
    }

    @Test
    public void playerWithoutResultsShowsNoStatsRow() {
        Intent intent = new Intent().putExtra("PLAYER_ID", "p2");
        intent.setClassName("com.elvario.playing11", PlayerProfileActivity.class.getName());
        RecyclerView list = show(intent).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 has view type 123, the row a player with no results gets in place of the stats
        // rows.
        assertEquals(123, list.getAdapter().getItemViewType(1));
        assertNotNull(list.getChildAt(1));
        assertEquals("Ben", texts(list).get(0));
    }

    /** A new result for a shown profile redraws its rows. */
    @Test
    public void shownProfileFollowsResults() {
        Intent intent = new Intent().putExtra("PLAYER_ID", "p1");
        intent.setClassName("com.elvario.playing11", PlayerProfileActivity.class.getName());
        RecyclerView list = show(intent).findViewById(R.id.recyclerView);
        DatabaseReference runs = FirebaseDatabase.getInstance().getReference()
                .child("Data/T1/Results/M1/p1/batting/r");
        runs.setValue(61);
        TestApp.idle();
        // The texts are read while the value is 61, so the runs show as 100 + 61 = 161; setting 60
        // again afterwards puts back the seeded value for the tests that follow.
        layout(list);
        List<String> shown = texts(list);
        runs.setValue(60);
        TestApp.idle();
        int batting = shown.indexOf("Batting Summary");
        assertEquals(List.of("2", "Innings", "161", "Runs"), shown.subList(batting + 1, batting + 5));
    }

    static Activity show(Intent intent) {
        assertEquals(PlayerProfileActivity.class.getName(), intent.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup().get();
        TestApp.idle();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // Up to 50 rounds of idle and layout give the asynchronous loads time to fill the list
        // before the test gives up waiting.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            TestApp.idle();
            layout(list);
        }
        layout(list);
        // The empty view must be GONE in every caller, including the player with no results.
        assertEquals(View.GONE, profile.findViewById(R.id.emptyView).getVisibility());
        return profile;
    }
}
