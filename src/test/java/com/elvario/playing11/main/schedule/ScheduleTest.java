package com.elvario.playing11.main.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.MatchOpenHolder;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J4 and J5: the schedule draws each match for its state, and a tap opens the screen the router
 * chooses by time and the Data/Config hours (here open 48 h, close 60 min, live 2 h).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class ScheduleTest {

    /**
     * Static, so the fixture is seeded only before the first test and both tests read the same
     * matches.
     */
    private static boolean seeded;

    @Before
    public void launch() throws Exception {
        if (!seeded) TestApp.seed(TestApp.fixture("match-schedule.json"));
        seeded = true;
        TestApp.signIn(TestApp.ME);
        TestApp.launch(new Intent());
    }

    /** The row as the list shows it (the tall screen holds every row). */
    private static View row(RecyclerView list, int i) {
        // Null for a row not laid out; the h4000dp qualifier keeps every row bound.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void matchesShowByStateAndOpenTheirScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.footer_matches).performClick();
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ScheduleActivity schedule = controller.get();
        // Several passes, so updates posted while an earlier pass ran are delivered too.
        for (int i = 0; i < 5; i++) TestApp.idle();
        RecyclerView list = schedule.findViewById(R.id.recyclerView);

        // match rows in time order (M1 M2 M4 M3 M5 M6 M9 M7 M8), each after its day's date row
        List<Integer> rows = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            // Type 20 is the date row (position 0 is one), so rows keeps only match rows, in time
            // order.
            if (type != 20) { rows.add(i); types.add(type); }
        }
        assertEquals(List.of(29, 31, 32, 31, 31, 30, 31, 30, 32), types);
        assertEquals(20, list.getAdapter().getItemViewType(0));

        View past = row(list, rows.get(0));
        assertEquals("172/6", text(past, R.id.match_score_1));
        assertEquals("RED won by 12 runs", text(past, R.id.match_result_text));
        assertEquals(ContextCompat.getColor(schedule, R.color.colorAccent),
                ((TextView) past.findViewById(R.id.match_score_1)).getCurrentTextColor());
        // rows.get(1) is M2, started 3 h ago, so locked and shown as missed.
        View locked = row(list, rows.get(1));
        assertEquals("Locked", text(locked, R.id.match_state));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.match_selection_missed).getVisibility());
        assertTrue(text(row(list, rows.get(2)), R.id.match_stage).contains("POSTPONED"));
        // rows.get(3) is M3, started 1 h ago and within the 2 live hours.
        View live = row(list, rows.get(3));
        assertEquals("Live", text(live, R.id.match_state));
        assertEquals("Arun Kumar", text(live, R.id.match_player1));
        assertEquals("Carl Young", text(live, R.id.match_player2));
        // rows.get(5) is M6, whose selection is still open.
        View open = row(list, rows.get(5));
        assertEquals("Selected", text(open, R.id.match_state));
        // M7's open row bound again for M5, whose selection has closed, shows it locked
        RecyclerView.ViewHolder m7 = list.findViewHolderForAdapterPosition(rows.get(7));
        // Rebinding a reused holder for another match must reset its state text.
        MatchOpenHolder.bind(m7, MatchProvider.getInstance().getMatch("M5"), null);
        assertEquals("Locked", text(m7.itemView, R.id.match_state));

        // taps: the router's screen with MATCH_ID, and the key kept for the match screens
        live.findViewById(R.id.match_view).performClick();
        Intent started = shadowOf(schedule).getNextStartedActivity();
        assertEquals("com.elvario.playing11.match.live.LiveMatchActivity", started.getComponent().getClassName());
        assertEquals("M3", started.getStringExtra("MATCH_ID"));
        // The tapped match's key is stored as well as passed in the intent.
        assertEquals("M3", Pref.getMatchKey(schedule));
        open.findViewById(R.id.background).performClick();
        assertEquals("com.elvario.playing11.match.current.CurrMatchActivity",
                shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        past.findViewById(R.id.background).performClick();
        assertEquals("com.elvario.playing11.match.previous.PrevMatchActivity",
                shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        // rows.get(8) is M8, 50 h away and past the 48 open hours.
        row(list, rows.get(8)).findViewById(R.id.background).performClick();
        assertEquals("com.elvario.playing11.match.next.NextMatchActivity",
                shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());

        // 60 more matches on three start times sort without breaking the comparator's contract
        Map<String, Object> matches = new HashMap<>((Map<String, Object>) TestApp.read("Data", "S1", "Matches"));
        // i % 3 puts 20 matches on each of 2031-05-01, 02 and 03; that many equal keys can make
        // Java's sort throw when a comparator breaks its contract.
        for (int i = 0; i < 60; i++)
            matches.put("Z" + i, Map.of("num", 20 + i, "t1", "RED", "t2", "BLU",
                    "ts", "2031-05-0" + (1 + i % 3) + " 10:00:00", "state", "PRE"));
        FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Matches").setValue(matches);
        TestApp.idle();
        List<Match> all = MatchProvider.getInstance().getAllMatches();
        // 9 fixture matches plus 60 added.
        assertEquals(69, all.size());
        // The last of the 69 falls on the latest added day.
        assertEquals("2031-05-03 10:00:00", all.get(68).ts);

        // after these updates a change of my pick reaches the list once, not once per update
        AtomicInteger changes = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // One write to my pick for M6; it must reach the list as one onChanged.
        FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Selection")
                .child("M6").child("jdoe_example_com").child("ts").setValue(5);
        TestApp.idle();
        assertEquals(1, changes.get());

        // a closed schedule follows neither the matches nor my picks
        int observers = MatchProvider.getInstance().countObservers();
        // Destroying the schedule must drop exactly its one observer on the provider.
        controller.pause().stop().destroy();
        assertEquals(observers - 1, MatchProvider.getInstance().countObservers());
        FirebaseDatabase.getInstance().getReference().child("Data").child("S1").child("Selection")
                .child("M6").child("jdoe_example_com").child("ts").setValue(6);
        TestApp.idle();
        // Still 1: the destroyed schedule ignored the second write.
        assertEquals(1, changes.get());
    }

    /** Match state by time and the router: live, finished, ongoing, upcoming, postponed, none. */
    @Test
    public void routerChoosesByStateTimeAndConfigHours() {
        // Times are relative to the fixture's clock; open 48 h, close 60 min, live 2 h come from
        // Data/Config.
        String[][] cases = {
                {"M1", "previous.PrevMatchActivity"},   // POST
                {"M2", "previous.PrevMatchActivity"},   // started 3 h ago, past the 2 live hours
                {"M3", "live.LiveMatchActivity"},       // started 1 h ago
                {"M4", "next.NextMatchActivity"},       // postponed, whatever its time
                {"M5", "previous.PrevMatchActivity"},   // starts in 45 min: selection closed 60 min before
                {"M6", "current.CurrMatchActivity"},    // starts in 2 h: selection open
                {"M7", "current.CurrMatchActivity"},    // starts in 30 h: within the 48 open hours
                {"M8", "next.NextMatchActivity"},       // starts in 50 h
                {"M9", null}};                          // a state the app does not know
        // Not set up: only a context is needed to build intents.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
        for (String[] c : cases) {
            Intent intent = Util.getMatchIntent(home, MatchProvider.getInstance().getMatch(c[0]));
            // An unknown state yields no intent.
            if (c[1] == null) {
                assertNull(c[0], intent);
                continue;
            }
            assertEquals(c[0], "com.elvario.playing11.match." + c[1], intent.getComponent().getClassName());
            assertEquals(c[0], intent.getStringExtra("MATCH_ID"));
        }
    }
}
