/*
 * Tests, under Robolectric, the provider that reads a player's career page from the local server
 * CiPages runs, both through the profile screen and directly. Each test first starts that shared
 * server and app. One test counts the server's recorded hits to show that opening the profile
 * twice fetches the page a single time. The other shows that pages which fail to load or lack the
 * data still notify observers once and put an error in the debug string.
 */
package com.elvario.playing11.provider.ci;

import static com.elvario.playing11.provider.ci.CiPages.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.TestApp;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.main.player.PlayerProfileActivity;
import com.elvario.playing11.provider.PlayerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** J29d: the player's career page, fetched once for the player profile. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCareerProviderTest {

    @Before
    public void start() throws Exception {
        CiPages.serve("/cricketers/arun-kumar-11", "ci-career.html");
        CiPages.serve("/cricketers/moved-98", "ci-nodata.html");
        CiPages.serve("/cricketers/plain-97", "ci-plain.html");
        CiPages.startApp();
    }

    @Test
    public void profileFetchesTheCareerPageOnce() throws Exception {
        // the player is loaded, as when the profile is opened from a squad or a scoreboard
        PlayerProvider.getInstance().getPlayer("11");
        TestApp.idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerProfileActivity.class)
                .putExtra("PLAYER_ID", "11");
        String page = "/cricketers/arun-kumar-11";
        // Two opens. The frequency check after the loop then proves that the second open reused
        // the first fetch rather than asking the server again.
        for (int open = 0; open < 2; open++) {
            PlayerProfileActivity profile = Robolectric.buildActivity(PlayerProfileActivity.class, intent).setup().get();
            RecyclerView list = profile.findViewById(R.id.recyclerView);
            // On the second open the page is already in hits, so this waits only for the list's
            // rows.
            await(() -> CiPages.hits.contains(page) && list.getAdapter().getItemCount() > 0);
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
        assertEquals(1, Collections.frequency(CiPages.hits, page));
    }

    @Test
    public void pageThatFailsOrLacksTheDataStillNotifies() throws Exception {
        // Each key pairs with a ci name for one failing case: a path nothing is served at (404), a
        // page without the data, and a plain page.
        for (String key : new String[]{"99", "98", "97"}) {
            Player player = new Player();
            player.setKey(key);
            player.ci = key.equals("99") ? "missing" : key.equals("98") ? "moved" : "plain";
            // No request call follows, so the test relies on getInstance starting the fetch itself
            // before the wait below.
            PlayerCareerProvider provider = PlayerCareerProvider.getInstance(player);
            AtomicInteger notified = new AtomicInteger();
            provider.addObserver((o, arg) -> notified.incrementAndGet());
            await(() -> notified.get() > 0);
            // Exactly one notification: a failure must report once, neither silently nor twice.
            assertEquals(1, notified.get());
            assertTrue(provider.getDebugString().contains("Error: "));
        }
    }
}
