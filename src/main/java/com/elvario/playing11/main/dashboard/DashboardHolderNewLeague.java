/*
 * Shows a card inviting the user to the active series for one group. bind returns without touching
 * the views when no series is active. Otherwise it offers create or join, depending on the user's
 * flag in group.members. Creating writes a new League under Data/Leagues, links it from the user
 * and the group, and subscribes to a messaging topic named by the league key. Joining adds the
 * user to each of the group's leagues for that series.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Util;

import java.util.Calendar;
import java.util.TimeZone;

class DashboardHolderNewLeague extends RecyclerView.ViewHolder {

    TextView title;
    TextView content;
    Button action;
    ImageView trophy;

    private DashboardHolderNewLeague(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.league_title);
        content = (TextView) view.findViewById(R.id.league_content);
        action = (Button) view.findViewById(R.id.league_action);
        trophy = (ImageView) view.findViewById(R.id.league_trophy);
    }

    public static DashboardHolderNewLeague create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_new_league, parent, false);
        return new DashboardHolderNewLeague(layout);
    }

    static void bind(RecyclerView.ViewHolder baseHolder, Group group) {

        DashboardHolderNewLeague holder = (DashboardHolderNewLeague) baseHolder;
        Context context = holder.itemView.getContext();
        Series series = SeriesProvider.getInstance().getActiveSeries();
        if (series == null)
            return;

        // Title reads "New Season - " followed by the series key.
        holder.title.setText("New Season" + " - " + series.getKey());
        SpannableStringBuilder content = new SpannableStringBuilder();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the accent colour on the series info only, so text
        // appended later stays uncoloured.
        content.append("We are hosting an exciting new season of cricket fantasy for ")
                .append(series.info, new ForegroundColorSpan(ContextCompat.getColor(context,
                        R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A true flag for the current user gets the create action and false gets the join action.
        // The entry must exist, because a missing one would unbox null.
        if (group.members.get(Util.getUserKey(context)))
        {
            content.append("\n\nCreate a new league for your group");
            holder.action.setText("Create League");
            holder.action.setOnClickListener(v -> createLeagueForGroup(context, group, series));
        }
        else
        {
            content.append("\n\nJoin the league in group");
            holder.action.setText("Join League");
            holder.action.setOnClickListener(v -> joinLeagueForGroup(context, group, series));
        }
        content.append(" - ").append(group.title, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(content);
        // The trophy is set in both branches, so a recycled card never keeps another series' icon.
        if (series.iconRef != null)
            Util.loadImage(holder.trophy.getContext(), holder.trophy, series.iconRef, false);
        else
            holder.trophy.setImageResource(R.drawable.ic_logo);
    }

    private static void joinLeagueForGroup(Context context, Group group, Series series) {

        // Every league of the group is checked, and each one whose series matches the active
        // series is joined. Two matching leagues mean two sets of writes and two toasts; none
        // means no write and no message.
        for (String leagueKey: group.Leagues.keySet()) {
            League league = LeagueProvider.getInstance().getLeague(leagueKey);
            if (league.series.equals(series.getKey())) {
                // The user is stored as a member with false, while the user's own Leagues entry
                // gets true.
                FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues")
                        .child(league.getKey()).child("members").child(Util.getUserKey(context)).setValue(false);
                FirebaseDatabase.getInstance().getReference().child("Users").child(Util.getUserKey(context))
                        .child("Leagues").child(league.getKey()).setValue(true);
                Toast.makeText(context, "League Joined!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void createLeagueForGroup(Context context, Group group, Series series) {

        League league = new League();
        // open_ms comes from DateUtil and create_ms from a UTC calendar; the zone does not change
        // the epoch millis that getTimeInMillis returns.
        league.open_ms = DateUtil.getNowMillis();
        league.by = Util.getUserKey(context);
        league.create_ms = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        league.series = series.getKey();
        league.title = group.title + " - " + series.getKey();
        league.desc = series.info;
        // The creator is the first member, flagged true.
        league.members.put(Util.getUserKey(context), true);

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("Data").child("Leagues");
        // The timestamp uses the device's default time zone, at one-second resolution.
        String time_stamp = DateFormat.format("yyyyMMdd_HHmmss",
                Calendar.getInstance()).toString();
        // The key has the form series_user_yyyyMMdd_HHmmss. Two creations by the same user for the
        // same series within one second produce the same key, and the second setValue overwrites
        // the first league.
        String key = series.getKey() + "_" + Util.getUserKey(context) + "_" + time_stamp;
        reference.child(key).setValue(league);

        // Add current user to current league
        FirebaseDatabase.getInstance().getReference().child("Users").child(Util.getUserKey(context))
                .child("Leagues").child(key).setValue(true);

        // Add current league to current group
        FirebaseDatabase.getInstance().getReference().child("Groups").child(group.getKey())
                .child("Leagues").child(key).setValue(true);

        // The creator subscribes to the topic named by the league key, so messages sent to that
        // topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic(key);

        Toast.makeText(context, "League Created!!!", Toast.LENGTH_SHORT).show();
    }
}
