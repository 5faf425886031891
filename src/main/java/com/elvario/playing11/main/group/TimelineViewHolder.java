/*
 * Renders one league tile in a group timeline, inflated from a left or right layout. bind scans
 * league.points for the entry ranked 1 and shows that winner's name and photo, falling back to the
 * scorecard's name and a placeholder image. It labels the tile with the series name plus its type
 * text and tints the background by league state. A tap opens StandingsActivity with the league
 * key.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Util;

import java.util.Map;

class TimelineViewHolder extends RecyclerView.ViewHolder {
    ImageView winnerImage;
    ImageView bg;
    TextView series;
    TextView winnerName;
    LinearLayout layout;

    private TimelineViewHolder(View view) {
        super(view);
        this.layout = view.findViewById(R.id.timeline_layout);
        this.bg = view.findViewById(R.id.timeline_image);
        this.winnerImage = view.findViewById(R.id.timeline_winner_image);
        this.series = view.findViewById(R.id.timeline_series_name);
        this.winnerName = view.findViewById(R.id.timeline_winner_name);
    }

    public static TimelineViewHolder create(Context context, ViewGroup parent, boolean left) {
        // Both layouts are read through the same view ids in the constructor, so each must define
        // all five of them.
        return new TimelineViewHolder(LayoutInflater.from(context).inflate((left) ? R.layout.item_timeline_left : R.layout.item_timeline_right, parent, false));
    }

    static void bind(RecyclerView.ViewHolder holder, League league) {
        TimelineViewHolder holder1 = (TimelineViewHolder) holder;

        // These defaults stand when no entry has rank 1: the name stays blank and the placeholder
        // image is shown.
        String winnerUri = "";
        String winnerNameStr = "";
        boolean isUserLeague = false;
        for (Map.Entry<String, Scorecard> entry : league.points.entrySet()) {
            // The keys of the points map are parsed as rank numbers; a key that is not numeric
            // counts as 0.
            int rank = 0;
            try {
                rank = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
            }
            Scorecard score = entry.getValue();

            // With several entries parsing to 1, each overwrites the last, so the one seen last in
            // map iteration wins.
            if (rank == 1) {
                User user = UserProvider.getInstance().getUser(score.getKey());
                // A winner unknown to UserProvider shows only the scorecard's name, gets no photo
                // and never counts as the viewer's league.
                if (user != null) {
                    winnerNameStr = user.name;
                    winnerUri = user.uri;
                    // Marks the tile as the viewer's own win when the winner's key equals the
                    // signed-in user's key.
                    isUserLeague = score.getKey().equals(Util.getUserKey(holder1.itemView.getContext()));
                } else {
                    winnerNameStr = score.name;
                }
            }
        }
        holder1.winnerName.setText(winnerNameStr);
        if (winnerUri.length() > 0) {
            Util.loadImage(holder1.itemView.getContext(), holder1.winnerImage, winnerUri, true);
        } else {
            holder1.winnerImage.setImageResource(R.mipmap.player_dummy);
        }

        Series series = SeriesProvider.getInstance().getSeries(league.series);
        // The series name and its type text are joined with no separator added here.
        holder1.series.setText(league.series + series.getTypeText());
        // An active league always gets colorAccent, even if the viewer won. Otherwise the tile is
        // color_06 when the viewer is the winner and colorPrimary if not; for example, a finished
        // league won by someone else is colorPrimary.
        int color = (isUserLeague) ? R.color.color_06 : R.color.colorPrimary;
        if(league.isActive()) {
            color = R.color.colorAccent;
        }
        holder1.bg.setColorFilter(ContextCompat.getColor(holder1.itemView.getContext(), color));

        // The listener is replaced on every bind, so a recycled tile opens the standings of the
        // league it currently shows, passed as LEAGUE_ID.
        holder1.layout.setOnClickListener(v -> {
            Intent intent = new Intent(holder1.itemView.getContext(), StandingsActivity.class);
            intent.putExtra("LEAGUE_ID", league.getKey());
            holder1.itemView.getContext().startActivity(intent);
        });
    }
}
