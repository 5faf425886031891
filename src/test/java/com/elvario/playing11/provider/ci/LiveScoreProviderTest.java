package com.elvario.playing11.provider.ci;

import static com.elvario.playing11.provider.ci.CiPages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Innings;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.match.live.LiveMatchActivity;
import com.elvario.playing11.match.previous.PrevMatchActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J29e: the full-scorecard page (ci-score.html), its fantasy points, and the screens that show
 * them: the live scoreboard (J9), whose admin action publishes them as the results, and the
 * finished match's scorecard and results tabs (J8).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreProviderTest {

    @Before
    public void start() throws Exception {
        // startApp seeds the database only once, so these paths must match the URLs in ci-db.json
        // and in the parse calls below.
        CiPages.serve(CiPages.M101 + "full-scorecard", "ci-score.html");
        CiPages.serve("/moved/full-scorecard", "ci-nodata.html");
        CiPages.serve("/plain/full-scorecard", "ci-plain.html");
        CiPages.startApp();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent matchIntent(Class<?> screen) {
        // "M101" is the key of the seeded match whose page is served at M101 + "full-scorecard".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("MATCH_ID", "M101");
    }

    @Test
    public void liveScoreboardShowsPointsAndPublishesThemAsResults() throws Exception {
        LiveMatchActivity live = Robolectric.buildActivity(LiveMatchActivity.class, matchIntent(LiveMatchActivity.class))
                .setup().get();
        RecyclerView list = live.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        // summary; per team a title, the column header and its three players
        assertEquals(11, list.getAdapter().getItemCount());
        View summary = CiPages.row(list, 0);
        assertEquals("150/2 140/3 BLU need 11 runs Dev", text(summary, R.id.match_score_1) + " "
                + text(summary, R.id.match_score_2) + " " + text(summary, R.id.match_result_text) + " "
                + text(summary, R.id.mom_first_name));
        // Row 8 is the first BLU player, key 21: rows 1 to 5 are RED's title, header and players,
        // and rows 6 and 7 are BLU's title and header.
        View dev = CiPages.row(list, 8);
        assertEquals("645 = 220 + 375 + 50", text(dev, R.id.scoreboard_points) + " = "
                + text(dev, R.id.scoreboard_batting) + " + " + text(dev, R.id.scoreboard_bowling) + " + "
                + text(dev, R.id.scoreboard_extras));

        // Results are stored under the match key, one entry per player key, so 6 is three players
        // for each of two teams.
        assertTrue(shadowOf(live).clickMenuItem(R.id.action_admin_points));
        TestApp.idle();
        Map<?, ?> results = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Results", "M101");
        assertEquals(6, results.size());
        // The database reads whole numbers back as Long, hence 645L rather than 645.
        assertEquals(645L, ((Map<?, ?>) results.get("21")).get("points"));

        // the finished match's RESULTS tab lists them, best first
        PrevMatchActivity prev = Robolectric.buildActivity(PrevMatchActivity.class, matchIntent(PrevMatchActivity.class))
                .setup().get();
        TestApp.idle();
        RecyclerView resultList = tabList(prev, PrevMatchActivity.ResultsFragment.class);
        assertEquals(6, resultList.getAdapter().getItemCount());
        View first = CiPages.row(resultList, 0);
        assertEquals("Dev Patel 🏆  645", text(first, R.id.result_name) + " " + text(first, R.id.result_points));
    }

    private static RecyclerView tabList(PrevMatchActivity activity, Class<?> tab) {
        // Only tabs whose view exists are taken, since the pager may hold a fragment whose view is
        // not created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    @Test
    public void finishedMatchScorecardTabReadsThePage() throws Exception {
        PrevMatchActivity prev = Robolectric.buildActivity(PrevMatchActivity.class, matchIntent(PrevMatchActivity.class))
                .setup().get();
        ViewPager pager = prev.findViewById(R.id.viewPager);
        // The scorecard is the last tab.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // SCORECARD
        TestApp.idle();
        RecyclerView list = tabList(prev, PrevMatchActivity.ScorecardFragment.class);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(11, list.getAdapter().getItemCount());
        // Row 4 is RED's second player, key 12, after the summary, the title, the header and
        // player 11.
        View ben = CiPages.row(list, 4);
        assertEquals("219 = -150 + 349 + 20", text(ben, R.id.scoreboard_points) + " = "
                + text(ben, R.id.scoreboard_batting) + " + " + text(ben, R.id.scoreboard_bowling) + " + "
                + text(ben, R.id.scoreboard_extras));
    }

    /** Parses the page for a match of its own key, with the configured series of the given type. */
    private static LiveScoreProvider parse(String key, String type, String path) throws Exception {
        // The series type chooses the points rules. It is written and flushed before the provider
        // is made, so the parse uses the new rules.
        FirebaseDatabase.getInstance().getReference().child("Series").child("T20-2027").child("type").setValue(type);
        TestApp.idle();
        Match match = new Match();
        match.setKey(key);
        match.ci = CiPages.base + path;
        LiveScoreProvider provider = LiveScoreProvider.getInstance(match);
        AtomicInteger notified = new AtomicInteger();
        provider.addObserver((o, arg) -> notified.incrementAndGet());
        assertTrue(provider.request());
        await(() -> notified.get() > 0);
        // Exactly one notification per request, whether the page parsed or not.
        assertEquals(1, notified.get());
        return provider;
    }

    /** Per player "key:points=batting+bowling+fielding", in playing-XI order. */
    private static String points(LiveScoreProvider provider) {
        StringBuilder sb = new StringBuilder();
        for (String team : new String[]{"RED", "BLU"})
            for (String pid : provider.getPlayingXI(team)) {
                Scorecard s = provider.getPlayers().get(pid);
                // A player who did not bat, bowl or field counts 0 for that part, so every XI
                // member prints.
                sb.append(pid).append(':').append(s.points).append('=')
                        .append(s.batting != null ? s.batting.p : 0).append('+')
                        .append(s.bowling != null ? s.bowling.p : 0).append('+')
                        .append(s.other != null ? s.other.p : 0).append(' ');
            }
        return sb.toString().trim();
    }

    @Test
    public void t20PointsAndInnings() throws Exception {
        LiveScoreProvider p = parse("T20", "t20", CiPages.M101 + "full-scorecard");
        // Batting: out 60 (40b, 4x4, 2x6, SR 150) = 20+20+120 + 10*(60/25) + (150*0.07-4)*40 = 440;
        // a duck off 1 ball = -146-4; not out 0 off 0 = 10. Bowling 4-0-24-1, econ 6, 10 dots, 2x4,
        // 1x6, 1 wide = 5*24 + 20 + 50 - 10 - 5 + round((1.2214-0.0969*6-0.00357*36)*4*100) - 5 = 375;
        // 3 wickets count 30 each; 3.3 overs are 21 balls (5*21, and 3.5 overs in the econ term). Fielding: 20 per catch (c, c & b, c sub), stumping or
        // run out (shared: 1/2 each, ceil), +50 for the player of the match.
        assertEquals("11:460=440+0+20 12:219=-150+349+20 13:30=10+0+20 "
                + "21:645=220+375+50 22:425=63+332+30 23:15=5+0+10", points(p));
        // Eli's fielding of 30 = 20 for the catch + ceil(20 / 2) = 10 for the shared run out.
        Scorecard eli = p.getPlayers().get("22"); // a catch and half a run out
        assertEquals("1.0 0.5 st †Ray b Stone", eli.other.catches + " " + eli.other.runouts + " " + eli.batting.info);

        Innings first = p.getInnings(1);
        assertEquals("RED 150/2 20.0 bat [11, 12, 13] ball [21, 22] BLU", first.team + " " + first.runs + "/"
                + first.wickets + " " + first.overs + " bat " + first.batsmen + " ball " + first.bowlers + " "
                + p.getInnings(2).team);
        // BLU at 140 chasing 150 needs 150 - 140 + 1 = 11 runs.
        assertEquals("Red chose to BAT | won BLU | batting BLU | BLU need 11 runs", p.getTossDetails().details
                + " | won " + p.getWinningTeam() + " | batting " + p.getLiveInningTeam() + " | " + p.getSummaryText());
    }

    @Test
    public void oneDayPoints() throws Exception {
        try {
            LiveScoreProvider p = parse("ODI", "odi", CiPages.M101 + "full-scorecard");
            // Batting: 1 a run, 4 a four, 6 a six, 10 per 25 and per 50 runs, (SR*0.065-3) a ball,
            // twice (SR-65) below SR 65, 10 not out; 0 off 0 balls scores 0. Bowling: 1 a ball, 20 a
            // maiden, 27.5w + 2.5w^2, 2 a dot, -4 a four, -6 a six, -5 a wide or no-ball, and
            // round((0.77867-0.10039e-0.00045455e^2)*overs*100). Fielding as in T20.
            assertEquals("11:408=388+0+20 12:31=-133+144+20 13:30=10+0+20 "
                    + "21:358=189+119+50 22:151=55+66+30 23:-13=-23+0+10", points(p));
        } finally {
            // The database is seeded once for all tests, so the series type is set back to t20,
            // which the other tests' points assume.
            FirebaseDatabase.getInstance().getReference().child("Series").child("T20-2027").child("type").setValue("t20");
            TestApp.idle();
        }
    }

    @Test
    public void pageThatFailsOrLacksTheDataLeavesTheScoreEmptyButNotifies() throws Exception {
        // Nothing is served at /missing, so it answers 404. The other two pages load but lack the
        // scorecard data.
        for (String path : new String[]{"/missing/full-scorecard", "/moved/full-scorecard", "/plain/full-scorecard"}) {
            LiveScoreProvider p = parse("X" + path, "t20", path);
            assertTrue(p.getPlayers().isEmpty());
            assertEquals(0, p.getInningsCount());
            assertTrue(p.getDebugText().contains("Error"));
        }
    }
}
