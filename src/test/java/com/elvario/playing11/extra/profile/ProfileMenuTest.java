/*
 * Opens the scoring formula and About screens through the profile menu and checks their rows in
 * key order. start seeds the players fixture and signs in once, keeping the launcher intent in a
 * static field. menu rebuilds the home screen, opens the profile, clicks the menu item, checks
 * which screen was started, builds it, lays out its list and returns the texts. The other two
 * tests keep a controller so they can change data while a screen is paused or closed, then check
 * whether the screen followed the change.
 */
package com.elvario.playing11.extra.profile;

import static com.elvario.playing11.main.teams.TeamsTest.layout;
import static com.elvario.playing11.main.teams.TeamsTest.open;
import static com.elvario.playing11.main.teams.TeamsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.about.AboutActivity;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.main.formula.FormulaActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** J16 scoring formula and J15 about, from the profile menu: their rows in key order. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    /**
     * Static, so the seeding and sign-in in start run only for the first test; JUnit builds a new
     * instance for each test.
     */
    static Intent home;

    @Before
    public void start() throws Exception {
        if (home != null) return;
        TestApp.seed(TestApp.fixture("players-db.json"));
        TestApp.signIn(TestApp.ME);
        home = TestApp.launch(new Intent());
    }

    static List<String> menu(int item, Class<? extends Activity> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Activity profile = open(main, R.id.action_profile, ProfileActivity.class);
        shadowOf(profile).clickMenuItem(item);
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The target is checked before it is built, so an item that opens the wrong screen fails
        // here with both class names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        TestApp.idle();
        // Layout makes the RecyclerView bind its rows; without it there would be no row views to
        // read texts from.
        layout(activity.findViewById(R.id.recyclerView));
        return texts(activity.findViewById(R.id.recyclerView));
    }

    @Test
    public void formulaRowsInKeyOrder() {
        // id with underscores as dots, title, points; the description only where there is one
        assertEquals(List.of("1.1", "Run", "1", "1.2", "Six", "2", "Bonus", "2.1", "Wicket", "25"),
                menu(R.id.action_formula, FormulaActivity.class));
    }

    /** A change made while the app was away shows on return; a closed screen stops listening. */
    @Test
    public void formulaFollowsChangesUntilClosed() {
        // Built without an intent, which relies on the formula screen needing no extras.
        ActivityController<FormulaActivity> controller = Robolectric.buildActivity(FormulaActivity.class).setup();
        TestApp.idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        DatabaseReference formulas = FirebaseDatabase.getInstance().getReference().child("Data/T1/Formula");
        // Paused first, so the write below lands while the screen is in the background; resume
        // must show it.
        controller.pause();
        formulas.child("1_1/sd").setValue("Runs");
        TestApp.idle();
        controller.resume();
        layout(list);
        List<String> shown = texts(list);
        // The texts are captured before the screen closes; 3_1 is then added after it is gone.
        controller.pause().stop().destroy();
        formulas.child("3_1").setValue(Map.of("sd", "Catch", "pt", "8"));
        TestApp.idle();
        // Read after idle, so any listener still attached would already have added a fourth row.
        int rows = list.getAdapter().getItemCount();
        // Puts the fixture back, since the same data is read by the other tests in this class.
        formulas.child("1_1/sd").setValue("Run");
        formulas.child("3_1").removeValue();
        TestApp.idle();
        assertEquals(List.of("1.1", "Runs", "1"), shown.subList(0, 3));
        // Three rows means the 3_1 added after destroy never reached the adapter.
        assertEquals(3, rows);
    }

    @Test
    public void aboutVersionThenEntriesInKeyOrder() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // c has a title and no content
        assertEquals(List.of("Version 2.2.22", "Copyright © " + year + ", All rights reserved",
                        "Intro", "Play", "Rules", "Pick two", "Prizes"),
                menu(R.id.action_about, AboutActivity.class));

        // a closed About screen no longer follows the entries
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        TestApp.idle();
        // The adapter is kept so its count can still be read after the screen is destroyed.
        RecyclerView.Adapter<?> rows = ((RecyclerView) about.get().findViewById(R.id.recyclerView)).getAdapter();
        int count = rows.getItemCount();
        about.pause().stop().destroy();
        // Adds a new About entry d; a screen that was still listening would gain a row.
        FirebaseDatabase.getInstance().getReference().child("About/d").setValue(Map.of("content", "More"));
        TestApp.idle();
        assertEquals(count, rows.getItemCount());
    }
}
