/*
 * Handles each alarm for a match. Once config and match data have loaded, it checks that the match
 * is today and has not yet started, then asks for the user's own selection. It posts a
 * notification when there is no selection or the selection is not valid. Tapping the notification
 * opens SplashActivity with the match key.
 */
package com.elvario.playing11.notify;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.provider.ConfigProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.MySelectionProvider;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class MatchBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The key that BootReceiver put into the alarm intent.
        String matchKey = intent.getStringExtra("MATCH_ID");
        // Waits for match data before reading it; the looked-up match is used without a null
        // check.
        // MatchProvider reads its series from the config, so it is created once the config has loaded.
        // Each observer removes itself at its first update, so later changes run neither again.
        ConfigProvider.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable c, Object x) {
                c.deleteObserver(this);
                MatchProvider.getInstance().addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object a) {
                        o.deleteObserver(this);
                        Match match =  MatchProvider.getInstance().getMatch(matchKey);
                        // Only today's matches whose start time is still ahead get a reminder; a
                        // match already under way gets none.
                        if(match.isTodayMatch() && match.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                            // Only the first answer counts, so its listener is removed then.
                            ValueEventListener[] listener = new ValueEventListener[1];
                            // A one-element array lets the callback use the listener returned by
                            // the very call that registers it, which a plain local could not do
                            // inside the lambda.
                            listener[0] = MySelectionProvider.requestMySelection(context, matchKey,
                                    selection -> {
                                        MySelectionProvider.removeMySelection(context, matchKey, listener[0]);
                                        // A null or invalid selection means the user has no valid
                                        // pick, so the reminder is shown; otherwise nothing is
                                        // posted.
                                        if (selection == null || !selection.isValid()) {
                                            notifyNow(context, match);
                                        }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the reminder on channel "nc_selection"; on platforms that use notification channels,
     * that channel must already exist for it to appear.
     */
    private void notifyNow(Context context, Match match) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.putExtra("MATCH_ID", match.getKey());
        // NEW_TASK is required when starting an activity from a receiver context; CLEAR_TASK makes
        // the splash screen begin a fresh task.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent splashPendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_IMMUTABLE);

        // Example: teams "A" and "B" with isFinished() true give the title "List Open" and the
        // text "A v B - List is now open"; otherwise the text is "A v B - Selection closes
        // soon..!!".
        String title = match.isFinished() ? "List Open" : "Selected Players.?";
        String msg = match.t1 + " v " + match.t2 + (match.isFinished() ? " - List is now open" : " - Selection closes soon..!!");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nc_selection")
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(splashPendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification id is match.num, so both alarms for one match share one slot and a
        // later notification replaces an earlier one still shown.
        notificationManager.notify(match.num, builder.build());
    }
}
