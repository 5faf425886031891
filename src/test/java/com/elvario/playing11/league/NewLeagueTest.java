/*
 * Creates a league through the form and invites to it. The form shows the chosen series' dates,
 * offers publish only once both title and description are filled, and after confirmation writes
 * the league under a key built from the series and the creator. A second dialog then shares a text
 * whose last line is the invite link. The end of the test checks that a closed form stops
 * following the series list.
 */
package com.elvario.playing11.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.extra.profile.ProfileTest;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** J17 create a league, J18 invite to it. */
@RunWith(RobolectricTestRunner.class)
public class NewLeagueTest {

    @Test
    public void publishWritesLeagueAndInvites() throws Exception {
        ProfileTest.home();
        NewLeagueActivity form = ProfileTest.open(NewLeagueActivity.class, new Intent());
        View publish = form.findViewById(R.id.league_publish);
        // Laying out the window is what lets the spinner report its selection before idle.
        ProfileTest.shown(form.getWindow().getDecorView());   // the spinner selects the active series
        TestApp.idle();
        assertTrue(((TextView) form.findViewById(R.id.league_info)).getText().toString()
                .startsWith("T20-2027 - From 01/01/2026 to 31/12/2030"));
        ((EditText) form.findViewById(R.id.league_et_title)).setText("Cup");
        // Publish stays hidden with only a title; the description is needed too.
        assertEquals(View.GONE, publish.getVisibility());
        ((EditText) form.findViewById(R.id.league_et_description)).setText("For fun");
        assertEquals(View.VISIBLE, publish.getVisibility());

        publish.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Map<?, ?> mine = (Map<?, ?>) TestApp.read("Users", "jdoe_example_com", "Leagues");
        String key = null;
        // The key ends in a suffix the test cannot know, so it is found by prefix among the user's
        // leagues; the last match wins.
        for (Object k : mine.keySet()) if (k.toString().startsWith("T20-2027_jdoe_example_com_")) key = k.toString();
        Map<?, ?> league = (Map<?, ?>) TestApp.read("Data", "Leagues", key);
        assertEquals("Cup", league.get("title"));
        assertEquals("For fun", league.get("desc"));
        assertEquals("jdoe_example_com", league.get("by"));
        // The creator is the only member, stored as true, the admin value.
        assertEquals(Map.of("jdoe_example_com", true), league.get("members"));

        // "Invite friends?" Yes: a chooser with the short link that carries the league and sender
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The send intent is unwrapped from the chooser's EXTRA_INTENT.
        Intent send = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("The T20 league, season 2027\n\nLet's Play Playing11 Fantasy Cricket..!!\nClick the link to join \"Cup\"\n\n"));
        // The invite link is the last line of the shared text.
        Uri shortLink = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        // The link query parameter holds the new league key and the sender key.
        assertEquals("https://playing11.example/invite/league?" + key + "/sender?jdoe_example_com",
                shortLink.getQueryParameter("link"));
        // After the share starts, the form is finishing.
        assertTrue(form.isFinishing());

        // a closed form no longer follows the series
        ActivityController<NewLeagueActivity> closed = Robolectric.buildActivity(NewLeagueActivity.class).setup();
        TestApp.idle();
        // spinnerItems is read directly as a field; it holds one entry for each series the form
        // knows.
        int series = closed.get().spinnerItems.size();
        closed.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Series/T20-2028")
                .setValue(Map.of("start", "2026-01-01 00:00:00", "end", "2030-12-31 00:00:00"));
        TestApp.idle();
        // The series added after destroy left the closed form's list unchanged.
        assertEquals(series, closed.get().spinnerItems.size());
    }
}
