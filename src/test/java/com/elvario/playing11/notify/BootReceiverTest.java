/*
 * Seeds the match fixture, delivers a boot broadcast straight to BootReceiver and collects every
 * alarm scheduled in Robolectric's shadow AlarmManager. Each alarm must target
 * MatchBroadcastReceiver as RTC_WAKEUP, with the match number as the request code's last two
 * digits. The map of request codes to trigger times must equal the expected one exactly: two
 * alarms for each of MC, MD and MU, 60 and 30 minutes before selection closes.
 */
package com.elvario.playing11.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvario.playing11.TestApp;
import com.elvario.playing11.provider.MatchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Map;
import java.util.TreeMap;

/** J27a: on boot, two alarms per open or upcoming match, 60 and 30 minutes before selection closes. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootSchedulesTwoAlarmsPerOpenOrUpcomingMatch() throws Exception {
        TestApp.seed(TestApp.fixture("notify-matches.json"));
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process after boot: nothing of the app has run yet
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idles so that matches loaded after the boot can schedule their alarms.
        for (int i = 0; i < 5; i++) TestApp.idle();

        Map<Integer, Long> alarms = new TreeMap<>();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Keyed by request code in a TreeMap, so a repeated code overwrites an entry and the final
        // equality check fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            ShadowPendingIntent pending = shadowOf(alarm.operation);
            Intent intent = pending.getSavedIntent();
            assertEquals(MatchBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // the match number ends the request code
            String match = intent.getStringExtra("MATCH_ID");
            // For match number 6, the code ends in 06.
            assertEquals(MatchProvider.getInstance().getMatch(match).num, pending.getRequestCode() % 100);
            alarms.put(pending.getRequestCode(), alarm.triggerAtTime);
        }
        long close = 30 * 60_000L;   // Data/Config closeMinute, bean default
        Map<Integer, Long> expected = new TreeMap<>();
        // Only these three matches are expected; any alarm for another match makes the map differ.
        for (String key : new String[] {"MC", "MD", "MU"}) {
            long start = MatchProvider.getInstance().getMatch(key).getTimeInMillis();
            int num = MatchProvider.getInstance().getMatch(key).num;
            // The 60-minute alarm fires at start − close − 30 min, that is, an hour before close;
            // the 30-minute one adds 100 to the code and fires at close.
            expected.put(202104000 + num, start - close - 30 * 60_000L);
            expected.put(202104100 + num, start - close);
        }
        // Map equality rules out any missing, extra or mistimed alarm.
        assertEquals(expected, alarms);
    }
}
