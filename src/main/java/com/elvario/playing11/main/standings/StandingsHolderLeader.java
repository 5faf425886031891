/*
 * Row holder for one Standing in points mode: score, name, tag, follow marker, week badge, leader
 * or winner stamp and a position-change arrow. bind pulls the signed-in user's follow list, the
 * league and the active series from their providers, and uses the league to decide whether tapping
 * opens a head-to-head screen for that user.
 */
package com.elvario.playing11.main.standings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.extra.h2h.H2HActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.text.NumberFormat;

public class StandingsHolderLeader extends RecyclerView.ViewHolder {
    View view;
    ImageView image;
    TextView name;
    TextView tag;
    TextView points;
    ImageView follow;
    View global;
    ImageView change;
    ImageView stamp;
    TextView week;

    private StandingsHolderLeader(@NonNull View itemView) {
        super(itemView);
        this.view = itemView.findViewById(R.id.leader_view);
        this.image = itemView.findViewById(R.id.leader_image);
        this.name = itemView.findViewById(R.id.leader_name);
        this.points = itemView.findViewById(R.id.leader_score);
        this.tag = itemView.findViewById(R.id.leader_tag);
        this.follow = itemView.findViewById(R.id.leader_follow);
        this.global = itemView.findViewById(R.id.leader_global_bg);
        this.change = itemView.findViewById(R.id.leader_pos_change);
        this.stamp = itemView.findViewById(R.id.leader_stamp);
        this.week = itemView.findViewById(R.id.leader_week);
    }

    public static StandingsHolderLeader create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StandingsHolderLeader(inflater.inflate(R.layout.item_standings_leader, parent, false));
    }

    /**
     * Expects a holder from create, a Standing whose user and league the providers know, and the
     * page's week timestamp, 0 for the season page.
     */
    public static void bind(RecyclerView.ViewHolder viewHolder, StandingsRecyclerAdapter.Standing standing, long millis) {
        StandingsHolderLeader holder = (StandingsHolderLeader) viewHolder;
        Context context = holder.itemView.getContext();

        NumberFormat format = NumberFormat.getInstance();
        holder.points.setText(format.format(standing.score));
        holder.name.setText(standing.user.name);
        holder.tag.setText(standing.user.tag);

        // The follow marker shows when the signed-in user's Follows map contains this row's user
        // key.
        boolean isFollow = UserProvider.getInstance().getUser(Util.getUserKey(context)).Follows.containsKey(standing.user.key());
        holder.follow.setVisibility(isFollow ? View.VISIBLE : View.GONE);
        // The avatar loads only when the standing's league key differs from the remote-config
        // series value.
        if(!standing.leagueKey.equals(RemoteConfig.getInstance().series()))
            Util.loadImage(holder.itemView.getContext(), holder.image, standing.user.uri, true);

        League league = LeagueProvider.getInstance().getLeague(standing.leagueKey);
        holder.global.setVisibility(league.isGlobal() ? View.VISIBLE : View.INVISIBLE);
        // Taps are enabled only for other users' rows in a league of the remote-config series; the
        // listener at the end is always attached and this enabled state decides whether taps reach
        // it.
        if(!standing.user.key().equals(Util.getUserKey(context)) && league.series.equals(RemoteConfig.getInstance().series()))
            holder.view.setEnabled(true);
        else
            holder.view.setEnabled(false);

        Series series = SeriesProvider.getInstance().getActiveSeries();
        String week = "";
        if(series != null)
            week = week + DateUtil.getWeekNumber(series.getStartMillis(), millis);
        // The week badge stays in the layout but is invisible on the season page; active standings
        // use one colour and finished ones another.
        holder.week.setText("W" + week);
        holder.week.setVisibility(millis > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.week.setTextColor(ContextCompat.getColor(context, standing.active ? R.color.color_18 : R.color.colorPrimary));

        // The stamp shows only for a positive score; an active standing gets the leader stamp, any
        // other the winner stamp.
        holder.stamp.setVisibility(standing.score > 0 ? View.VISIBLE : View.GONE);
        holder.stamp.setImageResource(standing.active ? R.mipmap.ic_stamp_leader : R.mipmap.ic_stamp_winner);
        holder.stamp.setColorFilter(ContextCompat.getColor(context, standing.active ? R.color.color_18 : R.color.colorPrimary));

        // Hidden first so a recycled row never keeps an earlier arrow; a lastPos of 0 or an
        // unchanged position leaves it hidden.
        holder.change.setVisibility(View.GONE);
        if(standing.lastPos > 0) {
            // Lower numbers rank higher: going from lastPos 3 to position 5 shows the down arrow,
            // from lastPos 5 to position 3 the up arrow.
            if (standing.lastPos < standing.position) {
                holder.change.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                holder.change.setColorFilter(ContextCompat.getColor(context, R.color.color_01));
                holder.change.setVisibility(View.VISIBLE);
            } else if (standing.lastPos > standing.position) {
                holder.change.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                holder.change.setColorFilter(ContextCompat.getColor(context, R.color.color_09));
                holder.change.setVisibility(View.VISIBLE);
            }
        }

        holder.view.setOnClickListener(view -> {
            Intent h2h = new Intent(context, H2HActivity.class);
            h2h.putExtra("USER_ID", standing.user.key());
            h2h.putExtra("LEAGUE_ID", standing.leagueKey);
            context.startActivity(h2h);
        });
    }
}
