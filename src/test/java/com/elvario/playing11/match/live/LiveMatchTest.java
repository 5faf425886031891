/*
 * Serves a fixed HTML score page from a local JDK HttpServer, injects its URL into the match
 * fixture and opens the live scoreboard for match ML. The page holds JSON in a __NEXT_DATA__
 * script tag with the status text, two teams' players and the player of the match. The test waits
 * for the fetched rows, checks their layout types and a player's points, then uses the admin menu
 * item to write results to the database and reads them back.
 */
package com.elvario.playing11.match.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J9: the live scoreboard from the score page, and the super user's publish of the points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LiveMatchTest {

    /** A score page reduced to the playing elevens and the player of the match. */
    private static final String PAGE = "<html><body><script id=\"__NEXT_DATA__\" type=\"application/json\">"
            + "{\"props\":{\"appPageProps\":{\"data\":{\"match\":{\"statusText\":\"RED need 20 runs\"},"
            + "\"content\":{\"matchPlayers\":{\"teamPlayers\":["
            + "{\"team\":{\"id\":1,\"longName\":\"Red Rockets\",\"abbreviation\":\"RED\"},\"players\":["
            + "{\"player\":{\"objectId\":\"p1\",\"name\":\"A Kumar\",\"fieldingName\":\"Kumar\"}},"
            + "{\"player\":{\"objectId\":\"p2\",\"name\":\"B Stone\",\"fieldingName\":\"Stone\"}}]},"
            + "{\"team\":{\"id\":2,\"longName\":\"Blue Blazers\",\"abbreviation\":\"BLU\"},\"players\":["
            + "{\"player\":{\"objectId\":\"p3\",\"name\":\"C Young\",\"fieldingName\":\"Young\"}}]}]},"
            + "\"supportInfo\":{\"playersOfTheMatch\":[{\"player\":{\"objectId\":\"p1\"}}]}}}}}}"
            + "</script></body></html>";

    /**
     * The server is started before seeding because the fixture needs its port, and it is stopped
     * in the finally block even when an assertion fails.
     */
    @Test
    public void scoreboardAndPublishedPoints() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/series/m/live", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // Sends the exact body length as a fixed-length response before writing the bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String ci = "http://127.0.0.1:" + server.getAddress().getPort() + "/series/m/live";
            // Replaces the fixture's {ci} placeholder with the local page URL.
            TestApp.seed(TestApp.fixture("match-live.json").replace("{ci}", ci));
            TestApp.signIn("jdoe@mail.example");
            TestApp.launch(new Intent());
            LiveMatchActivity live = Robolectric.buildActivity(LiveMatchActivity.class,
                    new Intent().putExtra("MATCH_ID", "ML")).setup().get();
            RecyclerView list = live.findViewById(R.id.recyclerView);
            // The page is fetched off the main thread, so this polls up to 100 times at 100 ms,
            // about ten seconds, until rows appear.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
                TestApp.idle();
                Thread.sleep(100);
            }
            for (int i = 0; i < 3; i++) TestApp.idle();

            // summary, then per team its title, the column header and its players
            List<Integer> types = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
            // Type 110 is the summary, 100 a team title, 106 the column header and 107 a player;
            // RED has two players on the page and BLU one.
            assertEquals(List.of(110, 100, 106, 107, 107, 100, 106, 107), types);
            View summary = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("RED need 20 runs", ((TextView) summary.findViewById(R.id.match_result_text)).getText().toString());
            // Position 3 follows the summary, the RED title and the header, so it is the first RED
            // player, p1.
            View arun = list.findViewHolderForAdapterPosition(3).itemView;
            assertTrue(((TextView) arun.findViewById(R.id.scoreboard_name)).getText().toString().endsWith("Kumar"));
            assertEquals("50", ((TextView) arun.findViewById(R.id.scoreboard_points)).getText().toString());

            // the super user publishes the computed scorecards as the match's results
            Menu menu = new PopupMenu(live, list).getMenu();
            live.onCreateOptionsMenu(menu);
            // The admin item must be visible for the signed-in account before it is clicked.
            assertTrue(menu.findItem(R.id.action_admin_points).isVisible());
            shadowOf(live).clickMenuItem(R.id.action_admin_points);
            TestApp.idle();
            Map<?, ?> results = (Map<?, ?>) TestApp.read("Data", "S1", "Results", "ML");
            // One result per player on the page: p1, p2 and p3.
            assertEquals(3, results.size());
            Map<?, ?> p1 = (Map<?, ?>) results.get("p1");
            assertEquals(50L, p1.get("points"));
            assertEquals("p1", p1.get("key"));
            // p1 is flagged mom because the page lists it under playersOfTheMatch.
            assertEquals(true, ((Map<?, ?>) p1.get("other")).get("mom"));
        } finally {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }
}
