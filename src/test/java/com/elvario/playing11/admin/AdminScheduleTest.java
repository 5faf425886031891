/*
 * Serves a results page from a local HttpServer whose port replaces PORT in the fixture, so the
 * series card's Schedule action fetches this page. The page carries its matches as JSON in a
 * __NEXT_DATA__ script. teams2 sets the second match's teams before each fetch, so one server
 * gives two different pages. The test checks that differing teams offer no update, then that the
 * same pair in the other order does and that Update rewrites the stored matches.
 */
package com.elvario.playing11.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** J25b Schedule: the series' results page (J29a) compared with the stored matches; Update replaces them. */
@RunWith(RobolectricTestRunner.class)
public class AdminScheduleTest {
    /**
     * Read when each request builds the page, so setting it before a click changes what the next
     * fetch returns.
     */
    static String teams2;

    static String page() {
        return "<html><head><title>Results</title></head><body><script id=\"__NEXT_DATA__\">"
                + "{\"props\":{\"appPageProps\":{\"data\":{\"content\":{\"matches\":["
                + "{\"slug\":\"red-v-blu\",\"objectId\":11,\"state\":\"POST\",\"title\":\"1st\",\"startTime\":\"2027-04-01T14:00:00.000Z\","
                + "\"ground\":{\"name\":\"Oval\",\"objectId\":5},\"status\":\"RESULT\",\"winnerTeamId\":1,"
                + "\"teams\":[{\"team\":{\"abbreviation\":\"RED\",\"id\":1},\"score\":\"170/6\",\"scoreInfo\":\"20 ov\"},"
                + "{\"team\":{\"abbreviation\":\"BLU\",\"id\":2},\"score\":\"150/9\",\"scoreInfo\":\"20 ov\"}]},"
                + "{\"slug\":\"x\",\"objectId\":12,\"state\":\"PRE\",\"title\":\"2nd\",\"startTime\":\"2027-04-02T14:00:00.000Z\","
                + "\"ground\":{\"name\":\"Park\",\"objectId\":6},\"teams\":[" + teams2 + "]}"
                + "]}}}}}</script></body></html>";
    }

    /**
     * Waits up to 300 rounds of 100 ms for the latest dialog to differ from before; passing the
     * previous dialog makes the second call wait for a new one instead of returning the old one.
     */
    static AlertDialog scheduleDialog(View card, Dialog before) throws InterruptedException {
        card.findViewById(R.id.adm_series_schedule).performClick();
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == before; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scheduleComparesAndUpdatesMatches() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/s/results", ex -> {
            byte[] body = page().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length is the byte count of the UTF-8 body, not the string length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            TestApp.seed(TestApp.fixture("admin-schedule.json")
                    .replace("PORT", "" + server.getAddress().getPort()));
            TestApp.signIn("jdoe@mail.example");
            View card = AdminActivityTest.card(1002);

            // the page's second match has other teams than the stored M102: no update offered
            teams2 = "{\"team\":{\"abbreviation\":\"GRN\",\"id\":3}},{\"team\":{\"abbreviation\":\"BLU\",\"id\":2}}";
            AlertDialog changed = scheduleDialog(card, null);
            String message = ((TextView) changed.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.contains("1 - Matches with different teams"));
            assertTrue(message, message.contains("2  •  BLU v RED >> 2  •  GRN v BLU"));
            assertFalse(changed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Update"));

            // the same pair in the other order counts as the same match: Update replaces Matches
            teams2 = "{\"team\":{\"abbreviation\":\"RED\",\"id\":1}},{\"team\":{\"abbreviation\":\"BLU\",\"id\":2}}";
            AlertDialog same = scheduleDialog(card, changed);
            message = ((TextView) same.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.contains("2 - Matches with same teams"));
            same.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            Map<?, ?> m101 = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Matches", "M101");
            assertEquals("POST", m101.get("state"));
            // r_win is the abbreviation of the team whose id equals winnerTeamId 1.
            assertEquals("RED", m101.get("r_win"));
            // The page's ISO start time is stored in yyyy-MM-dd HH:mm:ss form without the trailing
            // Z.
            assertEquals("2027-04-01 14:00:00", m101.get("ts"));
            // The link joins the server base, /s/, the slug and objectId as red-v-blu-11, then
            // /full-scorecard.
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/s/red-v-blu-11/full-scorecard",
                    m101.get("ci"));
            assertEquals("RED", TestApp.read("Data", "T20-2027", "Matches", "M102", "t1"));
        } finally {
            // Stopped at once in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
