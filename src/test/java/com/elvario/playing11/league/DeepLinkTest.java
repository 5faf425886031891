package com.elvario.playing11.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J19: join a league by the invite link that the launcher hands to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** The launcher opened by the short invite link to a league; the link the home screen re-fires. */
    private static DeepLinkActivity follow(String league) {
        Uri link = Uri.parse("https://playing11.example/link").buildUpon().appendQueryParameter("link",
                "https://playing11.example/invite/league?" + league + "/sender?amy_example_com").build();
        MainActivity home = ProfileTest.open(MainActivity.class, TestApp.launch(new Intent(Intent.ACTION_VIEW, link)));
        // The home screen re-fires the link as a view intent, and that intent is what opens the
        // join screen.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        DeepLinkActivity join = ProfileTest.open(DeepLinkActivity.class, view);
        TestApp.idle();
        return join;
    }

    @Test
    public void joinsFullOrAlreadyMember() throws Exception {
        ProfileTest.home();
        DeepLinkActivity join = follow("open");
        assertEquals("You have successfully joined the league..!!", text(join));
        assertEquals(Boolean.TRUE, TestApp.read("Users", "jdoe_example_com", "Leagues", "open"));
        // A joiner is added as a plain member (false). The creator's entry is true.
        assertEquals(Boolean.FALSE, TestApp.read("Data", "Leagues", "open", "members", "jdoe_example_com"));
        join.findViewById(R.id.button_ok).performClick();
        // OK returns to the splash screen and finishes the join screen.
        assertEquals(SplashActivity.class.getName(), ProfileTest.next(join));
        assertTrue(join.isFinishing());

        // a league no screen has loaded yet, full at maxMembersPerLeague (4): nothing is written
        join = follow("full");
        assertTrue(text(join), text(join).startsWith("Sorry, this league is full."));
        assertNull(TestApp.read("Users", "jdoe_example_com", "Leagues", "full"));
        // The full league keeps its 4 members and the user's league list is untouched.
        assertEquals(4, ((Map<?, ?>) TestApp.read("Data", "Leagues", "full", "members")).size());

        // already a member: back to the launcher
        join = follow("office");
        // An existing member gets no join message and goes straight back to the launcher.
        assertEquals(SplashActivity.class.getName(), ProfileTest.next(join));
    }

    private static String text(DeepLinkActivity join) {
        return ((TextView) join.findViewById(R.id.deep_link_text)).getText().toString();
    }
}
