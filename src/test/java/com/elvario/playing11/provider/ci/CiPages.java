package com.elvario.playing11.provider.ci;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test pages in the shape of the cricket site (src/test/resources/ci-*.html), served on
 * 127.0.0.1, and the start of the app on ci-db.json whose URLs ("{ci}") point at them.
 */
final class CiPages {
    /**
     * The series path is shared by all fixtures; the served match and table paths below are built
     * on it, and the seeded series and schedule are expected to match it.
     */
    static final String SERIES = "/series/t20-2027/";
    static final String M101 = SERIES + "red-vs-blu-1st-match-1001/";
    static final String M102 = SERIES + "blu-vs-red-2nd-match-1002/";

    /** Paths asked for, in order. */
    static final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    static String base;
    private static final Map<String, String> pages = new HashMap<>();

    private CiPages() {}

    /** Serves src/test/resources/file at path; other paths answer 404. */
    static void serve(String path, String file) {
        // Entries may be added after the server has started, because the handler looks the map up
        // on each request.
        pages.put(path, file);
    }

    /** Starts the server once, seeds ci-db.json, signs the super user in and runs the launcher. */
    static void startApp() throws Exception {
        // The server, seed, sign-in and launch happen only on the first call; later calls return
        // at once, so each test's serve calls just add paths.
        if (base != null) return;
        // Port 0 lets the system pick a free port, so base is known only after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is recorded, including those that answer 404, so tests can count
            // fetches of a path.
            hits.add(path);
            byte[] body = new byte[0];
            try {
                if (pages.containsKey(path))
                    body = TestApp.fixture(pages.get(path)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // The handler may only throw IOException, so a failed fixture read is wrapped.
                throw new RuntimeException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Only the body length decides the status: a registered fixture that reads empty also
            // answers 404. A length of -1 means no body follows.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            // Without close the client keeps waiting for the end of the response.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        TestApp.seed(TestApp.fixture("ci-db.json").replace("{ci}", base));
        TestApp.signIn("jdoe@mail.example");
        TestApp.launch(new Intent());
    }

    /** The view of a list row, after laying the list out tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        // At 20000 px tall every row up to the position is laid out and bound. An unbound row has
        // no view holder, and the call below would then throw a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until done holds (the page task has posted back), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give at most 10 s. A timeout does not fail here; the caller's
        // assertions report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            TestApp.idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever the last check's posting left queued.
        TestApp.idle();
    }
}
