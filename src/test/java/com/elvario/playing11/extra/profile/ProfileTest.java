/*
 * Holds the screen helpers the league tests share, plus a test of the profile screen. home seeds
 * the league fixture, signs in and builds the home screen; open builds any screen from an intent
 * and lets pending work finish. shown lays a view tree out 1080 by 8000 pixels so a list binds
 * every row, then joins the visible texts with "|" in depth-first order. click and answer work on
 * top of it, finding views by their text or type. The test checks the profile rows, where each row
 * leads, the league limit and the release of observers.
 */
package com.elvario.playing11.extra.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.league.LeagueActivity;
import com.elvario.playing11.league.NewLeagueActivity;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: the profile from the home toolbar photo. Also holds the screen helpers of the league tests. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Seeds league-db.json, runs the launcher as jdoe@example.com and opens the home screen. */
    public static MainActivity home() throws Exception {
        TestApp.seed(TestApp.fixture("league-db.json"));
        TestApp.signIn(TestApp.ME);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestApp.launch(new Intent())).setup().get();
        // Lets the database callbacks started by setup deliver before any caller reads the home
        // screen.
        TestApp.idle();
        return home;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Every screen opened this way has its first data loads delivered before it is returned.
        TestApp.idle();
        return activity;
    }

    /** The visible texts under root, laid out tall enough to hold every row, joined by "|". */
    public static String shown(View root) {
        // Fixed exact sizes; the 8000-pixel height lets a RecyclerView bind rows that would fall
        // off a phone screen.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        root.measure(w, View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        StringBuilder sb = new StringBuilder();
        // A null text never equals a view's text, so find walks the whole tree and only collects.
        find(root, null, sb);
        return sb.toString();
    }

    /** Clicks the nearest clickable view around the visible text, if there is one below root. */
    public static void click(View root, String text) {
        // Lays the tree out first, so the rows exist before the search.
        shown(root);
        // find stops at the first TextView in depth-first order whose whole text matches.
        View v = find(root, text, new StringBuilder());
        while (v != root && !v.hasOnClickListeners()) v = (View) v.getParent();
        // If no ancestor below root has a listener, root itself is clicked.
        v.performClick();
        TestApp.idle();
    }

    /** Types the text into the dialog's field and confirms. */
    public static void answer(Dialog dialog, String text) {
        // The first EditText anywhere in the dialog's window receives the text.
        field(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static View find(View v, String text, StringBuilder sb) {
        // Gone or invisible views are skipped with all their children, so hidden texts are neither
        // collected nor clickable.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            // The text is added before the comparison, so the collected string includes a matched
            // view and always ends in "|".
            sb.append(((TextView) v).getText()).append('|');
            if (((TextView) v).getText().toString().equals(text)) return v;
        }
        // The instanceof check in the loop condition makes leaves end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, sb);
            if (found != null) return found;
        }
        return null;
    }

    private static EditText field(View v) {
        // Children are searched before the view itself, so the first EditText found deepest in
        // order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    public static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row report two
        // different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileListsLeaguesAndActions() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.action_profile).performClick();
        ProfileActivity profile = open(ProfileActivity.class, shadowOf(home).getNextStartedActivity());
        View list = profile.findViewById(R.id.recyclerView);
        String rows = shown(list);
        assertTrue(rows, rows.startsWith("John Doe|Active Series|"));
        // Each league row shows its title, series, position and a member's name, in that order.
        assertTrue(rows, rows.contains("Office League|Series - T20-2027|Position - 2 of 3|Amy Adams|"));
        assertTrue(rows, rows.contains("Past Series|Old League|Series - T20-2025|Position - 1 of 2|John Doe|"));
        assertTrue(rows, rows.endsWith("Create New League|Share|"));

        click(list, "Office League");
        assertEquals(LeagueActivity.class.getName(), next(profile));
        click(list, "Old League");
        assertEquals(StandingsActivity.class.getName(), next(profile));
        click(list, "Create New League");
        assertEquals(NewLeagueActivity.class.getName(), next(profile));
        click(list, "Share");
        // Share starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Fun2C", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // at maxLeaguesPerUser (4) leagues the create action goes
        FirebaseDatabase.getInstance().getReference().child("Users").child("jdoe_example_com")
                .child("Leagues").child("open").setValue(true);
        TestApp.idle();
        // After idle the profile has heard the new league link and drops the create row.
        assertFalse(shown(list).contains("Create New League"));

        // a closed profile no longer observes the providers
        int users = UserProvider.getInstance().countObservers(), leagues = LeagueProvider.getInstance().countObservers();
        Robolectric.buildActivity(ProfileActivity.class).setup().pause().stop().destroy();
        assertEquals(users + " " + leagues,
                UserProvider.getInstance().countObservers() + " " + LeagueProvider.getInstance().countObservers());
    }
}
