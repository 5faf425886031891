/*
 * Publishes a finished match that has no results and checks that the run reports none and ends.
 * The test picks the second match in the results card, clicks publish, and waits first for a
 * progress line starting with Found, then for the publish button to return. The stored pick keeps
 * its points and gains no in-flag, and L1 gets no results.
 */
package com.elvario.playing11.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J25d/J26 for a finished match without Results (M101 of admin-console.json): the card says so and
 * nothing is written, and the run ends, giving the publish button back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminNoResultsTest {

    @Test
    public void publishWithoutResultsShowsFoundNone() throws Exception {
        TestApp.seed(TestApp.fixture("admin-console.json"));
        TestApp.signIn("jdoe@mail.example");
        View card = AdminActivityTest.card(1005);
        AdminActivityTest.pick(card, R.id.adm_result_sp_match, 1);   // M102, M101
        card.findViewById(R.id.adm_result_publish).performClick();
        String progress = "";
        // Up to 50 rounds of 100 ms; the text is read after each idle, so the loop stops at the
        // first line starting with Found.
        for (int i = 0; i < 50 && !progress.startsWith("Found"); i++) {
            TestApp.idle();
            Thread.sleep(100);
            progress = AdminActivityTest.text(card, R.id.adm_result_progress_text);
        }
        assertEquals("Found 0 player results", progress);
        for (int i = 0; i < 50 && card.findViewById(R.id.adm_result_publish).getVisibility() != View.VISIBLE; i++) {
            TestApp.idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.adm_result_publish).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.adm_result_progress).getVisibility());
        // The 30 is the pick's earlier value, left unchanged because nothing is written.
        assertEquals(30L, TestApp.read("Data", "T20-2027", "Selection", "M101", "a", "pt1"));
        assertNull(TestApp.read("Data", "T20-2027", "Selection", "M101", "a", "p1in"));
        assertNull(TestApp.read("Data", "Leagues", "L1", "results"));
    }
}
