/*
 * Sets two exact wake-up alarms for each ongoing or upcoming match once config and match data have
 * loaded. The first fires half an hour before selection closes and the second when it closes. Both
 * deliver MatchBroadcastReceiver with the match key.
 */
package com.elvario.playing11.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvario.playing11.bean.Match;
import com.elvario.playing11.provider.ConfigProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.utils.RemoteConfig;

public class BootReceiver extends BroadcastReceiver {
    /**
     * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    final static long remindDelta = 1000*60*30;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are scheduled only after the match provider reports data, since the match list
        // may be empty right after boot.
        // MatchProvider reads its series from the config, so it is created once the config has loaded.
        ConfigProvider.getInstance().addObserver((c, x) ->
        MatchProvider.getInstance().addObserver((o,a) -> {
            // These observers are never removed, so each provider update walks the whole list
            // again. Reusing the same request codes makes each new alarm replace the earlier one
            // for that PendingIntent rather than adding a second.
            for (Match match : MatchProvider.getInstance().getAllMatches()) {
                if(match.isOngoing() ||match.isUpcoming()) {
                    Intent matchIntent = new Intent(context, MatchBroadcastReceiver.class);
                    matchIntent.putExtra("MATCH_ID", match.getKey());

                    // Both intents are identical apart from the request code, so the two bases
                    // keep the reminder and the close alarm as separate PendingIntents, and adding
                    // match.num gives each match its own pair.
                    PendingIntent matchPendingIntent = PendingIntent.getBroadcast(context,
                            202104000 + match.num,
                            matchIntent, PendingIntent.FLAG_IMMUTABLE);
                    PendingIntent nowPendingIntent = PendingIntent.getBroadcast(context,
                            202104100 + match.num,
                            matchIntent, PendingIntent.FLAG_IMMUTABLE);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Example: a match at 20:00 with selectionClose_ms of one hour gives openTime
                    // 19:00 and remindTime 18:30. An alarm time already in the past fires right
                    // away.
                    long remindTime = match.getTimeInMillis() - RemoteConfig.getInstance().selectionClose_ms() - remindDelta; //30 mins before selection closes
                    long openTime = match.getTimeInMillis() - RemoteConfig.getInstance().selectionClose_ms(); //when selection closes

                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            remindTime, matchPendingIntent);
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            openTime, nowPendingIntent);
                }
            }
        }));
    }
}
