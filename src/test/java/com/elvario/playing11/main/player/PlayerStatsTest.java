/*
 * Checks the player stat leaderboards and the PlayerStatsProvider totals they are built from.
 * Stats are opened from the home footer after the player fixture is seeded once. select picks a
 * spinner entry by its text, and the activity's stats list then holds, for each row, the player
 * and two values that the test joins into strings. Further tests cover all 16 engines, rates under
 * a comma-decimal locale together with observer cleanup on close, and the provider's sums for each
 * player.
 */
package com.elvario.playing11.main.player;

import static com.elvario.playing11.main.teams.TeamsTest.click;
import static com.elvario.playing11.main.teams.TeamsTest.find;
import static com.elvario.playing11.main.teams.TeamsTest.layout;
import static com.elvario.playing11.main.teams.TeamsTest.open;
import static com.elvario.playing11.main.teams.TeamsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.PlayerStat;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/** J12 player stat leaderboards and the PlayerStatsProvider aggregation they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatsTest {

    static Intent home;

    @Before
    public void start() throws Exception {
        // Seeding and sign-in run only before the first test in this class.
        if (home != null) return;
        TestApp.seed(TestApp.fixture("players-db.json"));
        TestApp.signIn(TestApp.ME);
        home = TestApp.launch(new Intent());
    }

    static PlayerStatsActivity openStats() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        return (PlayerStatsActivity) open(main, R.id.footer_stats, PlayerStatsActivity.class);
    }

    /**
     * The entry's position in the activity's own item list is used as the spinner selection; idle
     * then lets the list rebuild.
     */
    static void select(PlayerStatsActivity activity, int spinner, List<String> items, String item) {
        ((Spinner) activity.findViewById(spinner)).setSelection(items.indexOf(item));
        TestApp.idle();
    }

    @Test
    public void leaderboardFilteredByTeamOpensPlayer() {
        PlayerStatsActivity stats = openStats();
        RecyclerView list = stats.findViewById(R.id.recyclerView);
        layout(list);
        // All Teams, Most Points: header, leader, rows by points; p2 has no results
        List<String> shown = texts(list);
        assertEquals(List.of("#", "Player", "M", "Avg", "Points"), shown.subList(0, 5));
        // The leader row shows first name, last name, team, matches 2, average 200 / 2 = 100 and
        // points 200.
        assertEquals(List.of("Arun", "Kumar", "RED", "2", "100", "200"), shown.subList(5, 11));
        assertTrue(shown.toString(), shown.indexOf("Carl") < shown.indexOf("Dev"));
        // p2 has no results and so is not ranked.
        assertFalse(shown.contains("Ben"));

        select(stats, R.id.stat_filter_team, stats.spnTeamItems, "BLU");
        layout(list);
        shown = texts(list);
        assertFalse(shown.contains("Arun"));
        // Carl's 95 points over 2 matches show as an average of 47, with the fraction dropped.
        assertEquals(List.of("Carl", "Young", "BLU", "2", "47", "95"), shown.subList(5, 11));

        click(find(list, "Dev"), R.id.player_card);
        Intent next = shadowOf(stats).getNextStartedActivity();
        assertEquals(PlayerProfileActivity.class.getName(), next.getComponent().getClassName());
        // The player card opens the profile with that player's id as PLAYER_ID.
        assertEquals("p4", next.getStringExtra("PLAYER_ID"));
    }

    /** Every engine over all teams: player, secondary and primary value of each row in order. */
    @Test
    public void enginesPickTheirFieldsAndOrder() {
        PlayerStatsActivity stats = openStats();
        String[][] expected = {
                {"Most Points", "p1 100 200, p3 47 95, p4 15 30"},
                {"Highest Points", "p1 100 120, p1 100 80, p3 47 50, p3 47 45, p4 15 30, p4 15 0"},
                {"Most MoM", "p1 200 1"},
                {"Most Runs", "p1 100* 160, p3 7 7"},
                {"Most Fifties", "p1 160 1"},
                {"Most Centuries", "p1 100* 1"},
                {"Most Wickets", "p4 2.1 5, p3 5.5 4"},
                {"Most Maidens", "p3 5.5 1"},
                {"Most Dots", "p3 5.5 15"},
                {"Best Economy", "p3 5.5 7.71, p4 2.1 9.23"},
                {"Most Sixes", "p1 160 7"},
                {"Most Fours", "p1 160 15"},
                {"Most Catches", "p1 1 2"},
                {"Most Run Outs", "p1 2 1"},
                {"Highest Scores", "p1 160 100*, p1 160 60, p3 7 7, p4 99999 0*"},
                {"Best Strike Rate", "p3 7 233.33, p1 160 177.78"}};
        // The table above lists all 16 engines, one per spinner item.
        assertEquals(16, stats.spnStatItems.size());
        for (String[] engine : expected) {
            select(stats, R.id.stat_filter_stat, stats.spnStatItems, engine[0]);
            StringBuilder rows = new StringBuilder();
            for (PlayerStatsActivity.Stat s : stats.stats)
                rows.append(rows.length() > 0 ? ", " : "").append(s.player + " " + s.v1 + " " + s.v2);
            assertEquals(engine[0], engine[1], rows.toString());
        }
    }

    /** A comma-decimal locale: the rates sort and show as above; a closed screen stops listening. */
    @Test
    public void ratesUnderCommaLocaleAndClosedScreen() {
        int observers = PlayerStatsProvider.getInstance().countObservers();
        int players = PlayerProvider.getInstance().countObservers();
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma, yet the rates must still show with a dot;
        // the finally block restores the default locale so other tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            org.robolectric.android.controller.ActivityController<PlayerStatsActivity> controller =
                    Robolectric.buildActivity(PlayerStatsActivity.class).setup();
            PlayerStatsActivity stats = controller.get();
            select(stats, R.id.stat_filter_stat, stats.spnStatItems, "Best Economy");
            assertEquals("7.71", stats.stats.get(0).v2);
            select(stats, R.id.stat_filter_stat, stats.spnStatItems, "Best Strike Rate");
            assertEquals("233.33", stats.stats.get(0).v2);
            // Running the full lifecycle down to destroy must remove the screen's observers from
            // both providers.
            controller.pause().stop().destroy();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(observers, PlayerStatsProvider.getInstance().countObservers());
        assertEquals(players, PlayerProvider.getInstance().countObservers());
    }

    @Test
    public void providerAggregatesPerPlayerOverMatches() {
        PlayerStatsProvider provider = PlayerStatsProvider.getInstance();
        // Five idle rounds give the provider's chained database loads time to complete.
        for (int i = 0; i < 5; i++) TestApp.idle();
        PlayerStat p1 = provider.getPlayerStatsSummary("p1");
        assertEquals(2, p1.matches);
        assertEquals(200, p1.points);
        assertEquals(120, p1.xtra.maxP);
        assertEquals(80, p1.xtra.minP);
        // batting: 60 and 100* → one fifty, one hundred, high not out, average over one dismissal
        assertEquals(2, p1.bat.innings);
        assertEquals(160, p1.bat.runs);
        assertEquals(90, p1.bat.balls);
        assertEquals(1, p1.bat.r50);
        assertEquals(1, p1.bat.r100);
        assertEquals(1, p1.bat.notout);
        assertEquals(100, p1.bat.high);
        assertTrue(p1.bat.highNO);
        // 160 runs over one dismissal: two innings, one of them not out.
        assertEquals(160, p1.bat.avg);
        // 160 / 90 balls * 100 = 177.78.
        assertEquals(177.78f, p1.bat.sr, 0.01f);
        assertEquals(1, p1.xtra.mom);
        assertEquals(2, p1.xtra.catches);
        assertEquals(1, p1.xtra.runouts); // a shared 0.5 counts as one

        PlayerStat p3 = provider.getPlayerStatsSummary("p3");
        // bowling: 3.4 + 2.1 overs = 22 + 13 balls = 5.5 overs; best 2/20
        assertEquals(5.5f, p3.ball.overs, 0.001f);
        assertEquals(4, p3.ball.wickets);
        assertEquals(45, p3.ball.runs);
        assertEquals(15, p3.ball.r0);
        assertEquals(1, p3.ball.maidens);
        assertEquals(1, p3.ball.wides);
        assertEquals(2, p3.ball.wBest);
        assertEquals(20, p3.ball.rBest);
        // 45 runs / (35 / 6) overs = 7.714, matching the 7.71 shown by Best Economy.
        assertEquals(45 / (35 / 6f), p3.ball.econ, 0.001f); // runs per over of 35 balls
        assertEquals(95, p3.points);

        PlayerStat p4 = provider.getPlayerStatsSummary("p4");
        // listed with no ball faced: no innings, no average; 2.1 overs stay 13 balls; five wickets
        assertEquals(2.1f, p4.ball.overs, 0.001f);
        assertEquals(0, p4.bat.innings);
        // With no innings the average is 99999 instead of a division by zero.
        assertEquals(99999, p4.bat.avg);
        assertEquals(0f, p4.bat.sr, 0f);
        assertEquals(1, p4.ball.w5);
        assertEquals(0, p4.xtra.minP);
        // A player with no results gets null rather than an empty summary.
        assertEquals(null, provider.getPlayerStatsSummary("p2"));
    }
}
