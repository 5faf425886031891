/*
 * Drives the admin console end to end. card() goes from the launcher through home and the admin
 * footer to the console and returns the card of a given view type; pick, confirm and text act on
 * that card's spinners, the latest dialog and its text views. Seeding happens once for the class,
 * so later tests see earlier writes, and the pick test removes its M102 selection for that reason.
 * Each test then reads the database to check counts, cleanups, picks and computed results.
 */
package com.elvario.playing11.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.provider.MatchProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** J25: the super user's console, reached from the admin footer of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {
    /**
     * Static so that it survives the new instance JUnit makes for each test; only the first test
     * seeds and signs in.
     */
    static boolean seeded;

    @Before
    public void seedOnce() throws Exception {
        if (seeded) return;
        seeded = true;
        TestApp.seed(TestApp.fixture("admin-console.json"));
        TestApp.signIn("jdoe@mail.example");
    }

    /** Launcher → home → admin footer → console; returns the card of the given view type. */
    static View card(int viewType) {
        // Each call builds a fresh launcher, home screen and console, so a card from an earlier
        // call is never reused.
        Intent home = TestApp.launch(new Intent());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TestApp.idle();
        main.findViewById(R.id.footer_admin).performClick();
        Intent admin = shadowOf(main).getNextStartedActivity();
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, admin).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Three rounds of idling plus a fixed 1080 by 20000 layout let data arriving in steps
        // reach the adapter and get rows bound, so findViewHolderForAdapterPosition has a holder.
        for (int i = 0; i < 3; i++) {
            TestApp.idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
        }
        // The first item with a matching view type wins; with none, null is returned and the
        // caller fails when it uses the card.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (list.getAdapter().getItemViewType(i) == viewType)
                return list.findViewHolderForAdapterPosition(i).itemView;
        return null;
    }

    static void pick(View card, int spinnerId, int position) {
        ((Spinner) card.findViewById(spinnerId)).setSelection(position, false);
        TestApp.idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void leaguesCardCountsAndCleansUp() {
        View card = card(1001);
        assertTrue(text(card, R.id.adm_stat_c1), text(card, R.id.adm_stat_c1).startsWith("All [3]"));
        assertEquals("All [1] \u2cfc T20-2027 [1]", text(card, R.id.adm_stat_c2));
        assertEquals("All [1] \u2cfc T20-2027 [1]", text(card, R.id.adm_stat_c3));
        // The action only opens a confirm dialog; L_old is removed from Data and from the user's
        // leagues after confirm.
        card.findViewById(R.id.adm_stat_action).performClick();
        TestApp.idle();
        confirm();
        assertNull(TestApp.read("Data", "Leagues", "L_old"));
        assertNull(TestApp.read("Users", "x", "Leagues", "L_old"));
        assertTrue(((Map<?, ?>) TestApp.read("Data", "Leagues")).containsKey("L_new"));

        // a console that is closed no longer follows the leagues
        ActivityController<AdminActivity> closed = Robolectric.buildActivity(AdminActivity.class).setup();
        TestApp.idle();
        League first = closed.get().adapter.leagues.get(0);
        closed.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Data/Leagues/L_new/title").setValue("New");
        TestApp.idle();
        assertSame(first, closed.get().adapter.leagues.get(0));
    }

    @Test
    public void seriesCardCountsPicksAndWritesPlayerPictures() throws Exception {
        // Pictures are looked up under a temporary storage root named by a system property; only
        // p3 has a file, so only p3 gets fp, set to that file's URI.
        File storage = Files.createTempDirectory("admin-storage").toFile();
        File pic = new File(storage, "Images/T20-2027/Players/p3.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), new byte[]{1});
        System.setProperty("playing11.storage", storage.getPath());

        View card = card(1002);
        String counts = text(card, R.id.adm_stat_c1);
        assertTrue(counts, counts.contains("M101 [1] \u2cfc M102 [2]"));
        card.findViewById(R.id.adm_series_player_pics).performClick();
        TestApp.idle();
        confirm();
        assertEquals(Uri.fromFile(pic).toString(), TestApp.read("Data", "Players", "p3", "fp"));
        assertNull(TestApp.read("Data", "Players", "p1", "fp"));
    }

    @Test
    public void pickOnBehalfWritesThatUsersSelection() {
        View card = card(1004);
        pick(card, R.id.adm_select_sp_match, 0);   // the nearby matches, latest first: M103
        pick(card, R.id.adm_select_sp_p1, 1);      // RED p1 p2, then BLU p3 p4
        pick(card, R.id.adm_select_sp_p2, 3);
        ((EditText) card.findViewById(R.id.adm_select_et_user)).setText("zed@mail.example");
        ((EditText) card.findViewById(R.id.adm_select_et_dt)).setText("10");
        card.findViewById(R.id.adm_select_publish).performClick();
        TestApp.idle();
        confirm();
        // Selections sit under series, match and a user key made from the email with '@' and '.'
        // replaced by underscores.
        Map<?, ?> sel = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Selection", "M103", "zed_mail_example");
        assertEquals("p2", sel.get("pid1"));
        assertEquals("p4", sel.get("pid2"));
        long start = MatchProvider.getInstance().getMatch("M103").getTimeInMillis();
        // The dt field is minutes before the start: 10 gives the start minus 600,000 ms.
        assertEquals(start - 10 * 60_000L, ((Number) sel.get("ts")).longValue());

        // players picked for M103, then M102 with the player spinners left where they are: the
        // picks are M102's players at those places (BLU p3 p4, then RED p1 p2)
        card = card(1004);
        pick(card, R.id.adm_select_sp_match, 0);
        pick(card, R.id.adm_select_sp_p1, 1);
        pick(card, R.id.adm_select_sp_p2, 3);
        // Positions 1 and 3 stay set after the match changes, and in M102's order BLU p3 p4, RED
        // p1 p2 they are p4 and p2.
        pick(card, R.id.adm_select_sp_match, 1);
        ((EditText) card.findViewById(R.id.adm_select_et_user)).setText("zed@mail.example");
        card.findViewById(R.id.adm_select_publish).performClick();
        TestApp.idle();
        confirm();
        sel = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Selection", "M102", "zed_mail_example");
        assertEquals(Arrays.asList("p4", "p2"), Arrays.asList(sel.get("pid1"), sel.get("pid2")));
        // Removed because later tests in this class share the single seeding.
        FirebaseDatabase.getInstance().getReference().child("Data/T20-2027/Selection/M102/zed_mail_example").removeValue();
    }

    @Test
    public void publishResultsComputesPointsRanksAndStandings() throws Exception {
        View card = card(1005);
        View publish = card.findViewById(R.id.adm_result_publish);
        assertEquals(View.VISIBLE, publish.getVisibility());   // M102, the latest finished match
        publish.performClick();
        // The button hides while the update runs and shows again at its end; this waits up to 300
        // rounds of 100 ms, idling the main looper so its callbacks get through.
        for (int i = 0; i < 300 && publish.getVisibility() != View.VISIBLE; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, publish.getVisibility());
        assertTrue(text(card, R.id.adm_result_progress_text).startsWith("Updated Standings - "));
        // b picked p1 first, but the series does not scale: a 50+20 beats b 50+0
        Map<?, ?> a = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Selection", "M102", "a");
        Map<?, ?> b = (Map<?, ?>) TestApp.read("Data", "T20-2027", "Selection", "M102", "b");
        assertEquals(Arrays.asList(50L, 20L, true, true, 1L),
                Arrays.asList(a.get("pt1"), a.get("pt2"), a.get("p1in"), a.get("p2in"), ((Map<?, ?>) a.get("rank")).get("L1")));
        assertEquals(Arrays.asList(50L, 0L, true, false, 2L),
                Arrays.asList(b.get("pt1"), b.get("pt2"), b.get("p1in"), b.get("p2in"), ((Map<?, ?>) b.get("rank")).get("L1")));
        assertEquals("a", TestApp.read("Data", "Leagues", "L1", "leader"));
        // Places are keyed as eight-digit zero-padded numbers, so first place is 00000001.
        assertEquals(105L, TestApp.read("Data", "Leagues", "L1", "points", "00000001", "points"));
        assertEquals(50L, TestApp.read("Data", "Leagues", "L1", "points", "00000002", "points"));
        assertEquals(70L, TestApp.read("Data", "Leagues", "L1", "results", "M102", "a"));
        // Publishing also sets the match's state to POST.
        assertEquals("POST", TestApp.read("Data", "T20-2027", "Matches", "M102", "state"));
    }
}
