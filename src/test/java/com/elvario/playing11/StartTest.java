/*
 * Runs the launcher under Robolectric against a seeded JSON fixture and checks where it leads.
 * Signed in, it starts the home screen, whose list has rows, and the first run writes the
 * account's user record; signed out, it starts nothing and shows its info text. Account details
 * come from system properties, which are set or cleared before each launch.
 */
package com.elvario.playing11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.utils.Util;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The launcher: signed in it reaches the home screen with its dashboard rows; signed out it stays. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithDashboard() throws Exception {
        // fixture() reads below src/test/resources, so the three steps up reach sample/db.json at
        // the project root.
        TestApp.seed(TestApp.fixture("../../../sample/db.json"));
        TestApp.signIn(TestApp.ME);
        Intent next = TestApp.launch(new Intent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApp.idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // runOnce wrote the user's record from the signed-in account
        Map<?, ?> user = (Map<?, ?>) TestApp.read("Users", "jdoe_example_com");
        assertEquals("John Doe", user.get("name"));

        // first install for an account without a display name or photo (an email sign-in)
        System.clearProperty("playing11.account.name");
        System.clearProperty("playing11.account.photo");
        System.setProperty("playing11.account.email", "kim@example.com");
        // Clearing the default preferences gives runOnce a first install for the new account, so
        // it writes a record for that account too.
        PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
        Util.runOnce(home, FirebaseAuth.getInstance().getCurrentUser());
        TestApp.idle();
        // The record key is the email with '@' and '.' turned into underscores, the same rule the
        // first user's key follows.
        assertEquals("kim@example.com", ((Map<?, ?>) TestApp.read("Users", "kim_example_com")).get("email"));
    }

    @Test
    public void signedOutStaysOnLauncher() throws Exception {
        TestApp.seed(TestApp.fixture("../../../sample/db.json"));
        System.clearProperty("playing11.account.email");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idle();
        // No next started activity means the launcher did not hand over; idling first lets any
        // posted work run before the check.
        assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals("Not signed in", ((TextView) splash.findViewById(R.id.info_text)).getText().toString());
    }
}
