/*
 * Drives the teams journey under Robolectric: a local HTTP server serves the table page, whose
 * address is written into the seeded database, then the home footer opens the teams list, which is
 * polled until the fetched group table shows. The Red Rockets card leads to team details, whose
 * rows open the player profile or, for a match, store its key before starting the match screen.
 * The static helpers lay views out tall, gather visible texts depth-first and find or click views
 * by text; PlayerStatsTopTest also reuses open.
 */
package com.elvario.playing11.main.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.main.player.PlayerProfileActivity;
import com.elvario.playing11.utils.Pref;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J10 teams and points table, J11 team details: home footer → teams → team card → team. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    @Test
    public void teamsTableFormAndTeamDetails() throws Exception {
        byte[] page = TestApp.fixture("teams-table.html").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back below through getAddress, and a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request to /table gets the whole page with status 200 and its exact byte length.
        server.createContext("/table", ex -> {
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(page); }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // The fixture's {url} placeholder becomes the server's base address, so the app loads
            // its table from this server.
            TestApp.seed(TestApp.fixture("teams-db.json").replace("{url}", url));
            TestApp.signIn(TestApp.ME);
            MainActivity home = Robolectric.buildActivity(MainActivity.class,
                    TestApp.launch(new Intent())).setup().get();
            Activity teams = open(home, R.id.footer_teams, TeamsActivity.class);

            RecyclerView list = teams.findViewById(R.id.recyclerView);
            // The page is fetched off the main thread, so each round runs queued main-thread work,
            // waits 50 ms and lays the list out again, for at most 100 rounds; if Group A never
            // appears, the assertion below prints what was shown.
            for (int i = 0; i < 100 && texts(list).indexOf("Group A") < 0; i++) {
                TestApp.idle();
                Thread.sleep(50);
                layout(list);
            }
            List<String> shown = texts(list);
            // group title, the RED row with its table figures, then the team cards
            int row = shown.indexOf("RED");
            assertTrue(shown.toString(), shown.indexOf("Group A") >= 0 && row > 0);
            // The three texts after the team code are its table figures, in the order the row lays
            // them out.
            assertEquals("3", shown.get(row + 1));
            assertEquals("0.250", shown.get(row + 2));
            assertEquals("3", shown.get(row + 3));
            // form: won, no result, lost in time order, each a dot; the coming match adds none
            assertEquals("\u25CF\u25CF\u25CF", shown.get(row + 4));
            // Each result is one dot coloured by its own span, so character i carries the colour
            // of the i-th match: won, no result, lost.
            Spanned form = (Spanned) ((TextView) find(list, "\u25CF\u25CF\u25CF")).getText();
            int[] colors = {R.color.color_09, R.color.color_bg_300, R.color.color_01};
            for (int i = 0; i < 3; i++)
                assertEquals(teams.getColor(colors[i]), form.getSpans(i, i + 1,
                        ForegroundColorSpan.class)[0].getForegroundColor());
            assertTrue(shown.indexOf("Blue Blazers") > row && shown.indexOf("Red Rockets") > row);

            click(find(list, "Red Rockets"), R.id.team_card);
            Intent next = shadowOf(teams).getNextStartedActivity();
            assertEquals("RED", next.getStringExtra("TEAM_ID"));
            Activity team = Robolectric.buildActivity(TeamInfoActivity.class, next).setup().get();
            TestApp.idle();
            RecyclerView info = team.findViewById(R.id.recyclerView);
            layout(info);
            shown = texts(info);
            // Bo Rai's order (5) is past the squad's size: he comes after Arun Kumar
            assertTrue(shown.toString(), shown.indexOf("Bo Rai") > shown.indexOf("Arun Kumar"));
            assertTrue(shown.toString(), shown.containsAll(List.of("Red Rockets", "Arun Kumar",
                    "Matches", "WON v BLU", "No Result", "LOST v BLU", "4 \u2022 v BLU")));
            // Row order in the text list is layout order, which shows the matches in time order.
            assertTrue(shown.indexOf("WON v BLU") < shown.indexOf("No Result"));
            assertTrue(shown.indexOf("No Result") < shown.indexOf("LOST v BLU"));

            click(find(info, "Arun Kumar"), R.id.background);
            next = shadowOf(team).getNextStartedActivity();
            assertEquals(PlayerProfileActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("p1", next.getStringExtra("PLAYER_ID"));

            // A tap on a match row stores its key in Pref and starts a screen carrying the same
            // MATCH_ID.
            click(find(info, "LOST v BLU"), R.id.background);
            assertEquals("M3", Pref.getMatchKey(team));
            assertEquals("M3", shadowOf(team).getNextStartedActivity().getStringExtra("MATCH_ID"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; a delay of 0 waits
            // for no open exchange.
            server.stop(0);
        }
    }

    /**
     * Clicks the view with that id, checks that the next started intent targets type, then builds
     * the activity from that intent and idles once so queued work runs before the caller reads its
     * views.
     */
    public static Activity open(Activity from, int id, Class<? extends Activity> type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        TestApp.idle();
        return activity;
    }

    /** Lays the list out tall enough to hold every row, nested lists included. */
    public static void layout(View view) {
        // An exact 1080 by 20000 size lets a RecyclerView bind every row instead of only those a
        // phone screen would fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, so a visible TextView inside a hidden group
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Clicks the view with that id in the nearest ancestor of view holding one. */
    public static void click(View view, int id) {
        while (view.findViewById(id) == null) view = (View) view.getParent();
        view.findViewById(id).performClick();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text exactly, or
     * null when none does.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
