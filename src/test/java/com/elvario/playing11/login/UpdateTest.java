/*
 * Checks the home screen's version gate: after seeding a fixture and signing in, the test launches
 * the home screen and inspects the next activity it starts. It then drives the update screen's two
 * buttons. The skip button stores the offered version in default shared preferences and restarts
 * the home screen, which then starts nothing. Raising minVersion in the database sends the home
 * screen back to the update screen, this time with the skip button hidden.
 */
package com.elvario.playing11.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.main.MainActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the home screen's version gate opens UpdateActivity; skipping lets the home screen pass. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Gives the intent of the first activity the home screen started, or null if it started none;
     * idle runs between setup and the check so work queued during setup can finish first.
     */
    private static Intent openHome(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void newerVersionAsksForUpdateUntilSkipped() throws Exception {
        TestApp.seed(TestApp.fixture("home-update.json"));
        TestApp.signIn(TestApp.ME);
        Intent update = openHome(TestApp.launch(new Intent()));
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals("New version: 23", ((TextView) screen.findViewById(R.id.new_version)).getText().toString());
        screen.findViewById(R.id.update).performClick();
        // The update button starts an activity whose data URI ends with the app's own package id,
        // so the test checks only the suffix and not the store address before it.
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().endsWith("id=com.elvario.playing11"));
        screen.findViewById(R.id.update_skip).performClick();
        // 23 is the version shown on the screen; the default of 0 passed to getInt makes the
        // assertion fail if skip wrote nothing under that key.
        assertEquals(23, PreferenceManager.getDefaultSharedPreferences(screen).getInt("PREF_VERSION_SKIP_KEY", 0));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The intent the skip button started, replayed into a new home screen, must lead nowhere,
        // so the skipped version no longer blocks the home screen.
        assertNull(openHome(home));

        // below the minimum version there is no skipping
        FirebaseDatabase.getInstance().getReference().child("Data").child("Config").child("minVersion").setValue(30);
        // Idling lets the database write of 30 land before the next home launch reads the config.
        TestApp.idle();
        update = openHome(home);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // GONE, not INVISIBLE: below minVersion the skip button is removed from the layout
        // altogether.
        assertEquals(View.GONE, screen.findViewById(R.id.update_skip).getVisibility());
    }
}
