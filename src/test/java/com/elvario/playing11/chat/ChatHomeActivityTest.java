/*
 * Checks that, with the players fixture seeded and the test user signed in, tapping the home
 * footer's chats item opens the chat list screen with an up button, a list view and the title
 * "Chats".
 */
package com.elvario.playing11.chat;

import static com.elvario.playing11.main.teams.TeamsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24 chat: the home footer opens the placeholder list with its up button. */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeActivityTest {

    @Test
    public void footerOpensChatWithUpButton() throws Exception {
        TestApp.seed(TestApp.fixture("players-db.json"));
        TestApp.signIn(TestApp.ME);
        // setup() takes the home screen through create, start and resume before the footer is
        // clicked, so its views exist and are attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                TestApp.launch(new Intent())).setup().get();
        Activity chat = open(main, R.id.footer_chats, ChatHomeActivity.class);
        ActionBar bar = ((AppCompatActivity) chat).getSupportActionBar();
        // Masks the display options down to the home-as-up bit, so any other flags the action bar
        // sets do not affect the check.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNotNull(chat.findViewById(R.id.recyclerView));
        assertEquals("Chats", bar.getTitle().toString());
    }
}
