/*
 * Opens finished, locked and score-page-less matches against a local HttpServer that answers 404
 * to every request, and checks each screen's tabs and lists. A played match shows league picks by
 * rank, its results and a scoreboard menu item that hands off to the live screen. A locked match
 * shows the preview and picks ordered by league points. Teardown must restore provider observer
 * counts. The final step writes 40 results and 40 picks that contain ties, and checks that sorting
 * them succeeds.
 */
package com.elvario.playing11.match.previous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppState;
import com.elvario.playing11.view.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J8: the tabs of a match whose selection has closed, and its scoreboard menu item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PrevMatchTest {

    /**
     * Builds and fully sets up the screen for a match key, then idles so its lists load.
     */
    private static PrevMatchActivity open(String match) {
        PrevMatchActivity screen = Robolectric.buildActivity(PrevMatchActivity.class,
                new Intent().putExtra("MATCH_ID", match)).setup().get();
        for (int i = 0; i < 5; i++) TestApp.idle();
        return screen;
    }

    /**
     * Collects the tab titles in display order.
     */
    private static List<String> tabs(PrevMatchActivity screen) {
        List<String> titles = new ArrayList<>();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /**
     * Reaches a tab's fragment through the ViewPagerAdapter; its view exists only once the pager
     * has created that page, which by default means the current page and its neighbour.
     */
    private static RecyclerView list(PrevMatchActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void finishedMatchTabsAndScoreboard() throws Exception {
        // the score pages are not served here (every request gets 404)
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            // Each match gets this URL through the fixture's {ci} placeholder, so any score page
            // fetch fails.
            String ci = "http://127.0.0.1:" + server.getAddress().getPort() + "/series/m/full-scorecard";
            TestApp.seed(TestApp.fixture("match-screens.json").replace("{ci}", ci));
            TestApp.signIn(TestApp.ME);
            TestApp.launch(new Intent());

            PrevMatchActivity done = open("MP");
            assertEquals("1  •  RED v BLU", done.getTitle().toString());
            assertEquals("172/6", text(done.findViewById(R.id.root), R.id.match_score_1));
            // A played match shows its league, results and scorecard tabs in that order.
            assertEquals(List.of("Friends", "RESULTS", "SCORECARD"), tabs(done));
            // my league: picks in rank order with their points, then who missed
            RecyclerView league = list(done, 0);
            assertEquals(3, league.getAdapter().getItemCount());
            View first = league.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("John Doe", text(first, R.id.selected_user_name));
            // Points are shown with leading spaces.
            assertEquals("  60", text(first, R.id.selected_points));
            assertEquals("Amy Lee", text(league.findViewHolderForAdapterPosition(1).itemView, R.id.selected_user_name));
            // the results of the match
            RecyclerView results = list(done, 1);
            // One result is stored for MP at first.
            assertEquals(1, results.getAdapter().getItemCount());
            View arun = results.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Arun Kumar", text(arun, R.id.result_name));
            assertEquals("  40", text(arun, R.id.result_points));
            // a result that comes while the app is in the background is listed on return
            AppState.onPause();
            FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Results").child("MP")
                    .child("p3").setValue(Map.of("key", "p3", "name", "Carl Young", "points", 30));
            TestApp.idle();
            AppState.onResume();
            TestApp.idle();
            assertEquals("Carl Young", text(results.findViewHolderForAdapterPosition(1).itemView, R.id.result_name));

            // the scoreboard item hands the match to the live screen
            shadowOf(done).clickMenuItem(R.id.action_scoreboard);
            Intent live = shadowOf(done).getNextStartedActivity();
            assertEquals("com.elvario.playing11.match.live.LiveMatchActivity", live.getComponent().getClassName());
            assertEquals("MP", live.getStringExtra("MATCH_ID"));
            assertTrue(done.isFinishing());

            // just locked, not played yet: the preview, my league and everyone's picks, these by
            // the league's points, Bob (none) last
            PrevMatchActivity locked = open("MV");
            // A locked, unplayed match puts the preview first and the selection list last.
            assertEquals(List.of("PREVIEW", "Friends", "SELECTION"), tabs(locked));
            RecyclerView picks = list(locked, 1);
            List<String> names = new ArrayList<>();
            // Everyone's picks sorted by league points, with the member who has none placed last.
            for (int i = 0; i < 3; i++) names.add(text(picks.findViewHolderForAdapterPosition(i).itemView, R.id.selected_user_name));
            assertEquals(List.of("John Doe", "Amy Lee", "Bob Ray"), names);

            // a match without a score page opens too; closing it lets go of the providers
            int users = UserProvider.getInstance().countObservers();
            int selections = SelectionProvider.getInstance().countObservers();
            ActivityController<PrevMatchActivity> plain = Robolectric.buildActivity(PrevMatchActivity.class,
                    new Intent().putExtra("MATCH_ID", "MX")).setup();
            TestApp.idle();
            assertEquals(List.of("Friends", "RESULTS", "SCORECARD"), tabs(plain.get()));
            plain.pause().stop().destroy();
            assertEquals(users, UserProvider.getInstance().countObservers());
            assertEquals(selections, SelectionProvider.getInstance().countObservers());

            // a closed results tab no longer follows the results
            ActivityController<PrevMatchActivity> closed = Robolectric.buildActivity(PrevMatchActivity.class,
                    new Intent().putExtra("MATCH_ID", "MP")).setup();
            TestApp.idle();
            RecyclerView closedResults = list(closed.get(), 1);
            int closedCount = closedResults.getAdapter().getItemCount();
            closed.destroy();

            // 40 results in three groups of equal points, and 40 picks in three groups of equal
            // time, sort without breaking the comparators' contract
            DatabaseReference s1 = FirebaseDatabase.getInstance().getReference().child("Data").child("S1");
            Map<String, Object> scores = new HashMap<>(), mnPicks = new HashMap<>();
            for (int i = 0; i < 40; i++) {
                // Points i % 3 give only 0, 1 or 2 across 40 entries, so most compare equal; 40 is
                // above the size where Java's merge sort can detect a comparator that breaks its
                // contract and throw.
                scores.put("r" + i, Map.of("key", "r" + i, "name", "R" + i, "points", i % 3));
                // Times 1000, 1001 and 1002 repeat the same way for the picks.
                mnPicks.put("u" + i, Map.of("pid1", "p1", "pid2", "p3", "ts", 1000 + i % 3));
            }
            // setValue replaces the whole node, so MP's earlier results are gone and exactly 40
            // remain.
            s1.child("Results").child("MP").setValue(scores);
            s1.child("Selection").child("MN").setValue(mnPicks);
            Match mn = MatchProvider.getInstance().getMatch("MN");
            // MN's picks are requested before idling and read again afterwards.
            SelectionProvider.getInstance().getSelections(mn);
            TestApp.idle();
            assertEquals(40, list(done, 1).getAdapter().getItemCount());
            assertEquals(closedCount, closedResults.getAdapter().getItemCount());
            List<Selection> sorted = SelectionProvider.getInstance().getSelections(mn);
            assertEquals(40, sorted.size());
            // The last of the sorted picks carries the latest time, 1002.
            assertEquals(1002, sorted.get(39).ts);
        } finally {
            server.stop(0);
        }
    }
}
