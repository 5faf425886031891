package com.elvario.playing11.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elvario.playing11.TestApp;
import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.main.MainActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J27b: the alarm posts "pick your players" when my pick for today's match is missing. */
@RunWith(RobolectricTestRunner.class)
public class MatchBroadcastReceiverTest {

    private static void alarm(Application app, String match) {
        Intent intent = new Intent(app, MatchBroadcastReceiver.class).putExtra("MATCH_ID", match);
        new MatchBroadcastReceiver().onReceive(app, intent);
        for (int i = 0; i < 5; i++) TestApp.idle();
    }

    @Test
    public void missingPickIsRemindedAndTheTapOpensTheMatch() throws Exception {
        // local time is 10:00, so the matches in 2 and 3 hours are today's
        long sinceMidnight = System.currentTimeMillis() % 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (10 * 3600_000L - sinceMidnight), "test"));
        TestApp.seed(TestApp.fixture("notify-matches.json"));
        Application app = RuntimeEnvironment.getApplication();
        // the alarm wakes a fresh process of a user who has signed in before
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_USER_KEY", "jdoe_example_com").commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        alarm(app, "MD");   // I have picked
        assertEquals(0, shadowOf(notifications).size());
        alarm(app, "MC");   // I have not
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("nc_selection", notification.getChannelId());
        assertEquals("Selected Players.?", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("RED v BLU - Selection closes soon..!!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(notification, shadowOf(notifications).getNotification(6));
        // a later change of the matches, or of my pick, runs no earlier alarm's check again
        notifications.cancelAll();
        DatabaseReference s1 = FirebaseDatabase.getInstance().getReference().child("Data").child("S1");
        s1.child("Matches").child("MC").child("venue").setValue("City Oval");
        s1.child("Selection").child("MC").child("jdoe_example_com").child("pid1").setValue("p1");
        for (int i = 0; i < 5; i++) TestApp.idle();
        assertEquals(0, shadowOf(notifications).size());

        // the tap opens the launcher with the match, which the home screen then opens
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("MC", tap.getStringExtra("MATCH_ID"));
        TestApp.signIn(TestApp.ME);
        // launch returns the intent the splash passes to the home screen, which keeps MATCH_ID.
        Intent home = TestApp.launch(tap);
        assertEquals("MC", home.getStringExtra("MATCH_ID"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The home screen goes straight on to the match in its intent.
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals("com.elvario.playing11.match.current.CurrMatchActivity", match.getComponent().getClassName());
        assertEquals("MC", match.getStringExtra("MATCH_ID"));
    }
}
