/*
 * Holds one timeline row for a match and its winner. create chooses a left- or right-aligned
 * layout. bind fills in the winner's name and picture, the match text, a colour tint on the
 * background and a click that opens the match. The constructor is private, so rows are made only
 * through create.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.utils.Util;

/**
 * View-Holder class
 */
class LeagueMatchViewHolder extends RecyclerView.ViewHolder {
    LinearLayout layout;
    ImageView bg;
    ImageView winnerImage;
    TextView series;
    TextView winnerName;

    private LeagueMatchViewHolder(@NonNull View view) {
        super(view);
        layout = view.findViewById(R.id.timeline_layout);
        bg = view.findViewById(R.id.timeline_image);
        winnerImage = view.findViewById(R.id.timeline_winner_image);
        series = view.findViewById(R.id.timeline_series_name);
        winnerName = view.findViewById(R.id.timeline_winner_name);
    }

    public static LeagueMatchViewHolder create(Context context, ViewGroup parent, boolean isLeftAligned) {
        return new LeagueMatchViewHolder(LayoutInflater.from(context).inflate(isLeftAligned ? R.layout.item_timeline_left: R.layout.item_timeline_right, parent, false));
    }

    /**
     * Bind match, user to view
     */
    static void bind(RecyclerView.ViewHolder viewHolder, Match match, User user) {
        LeagueMatchViewHolder holder = (LeagueMatchViewHolder) viewHolder;
        // True when the winner is the signed-in user. This selects the highlight colour below.
        boolean isPlayer = user.key().equals(Util.getUserKey(holder.itemView.getContext()));

        holder.winnerName.setText(user.name);
        // An empty uri shows the bundled placeholder image instead of loading one.
        if (user.uri.length() > 0) {
            Util.loadImage(holder.itemView.getContext(), holder.winnerImage, user.uri, true);
        } else {
            holder.winnerImage.setImageResource(R.mipmap.player_dummy);
        }

        holder.series.setText(match.getDisplayString());
        // Colour is decided in steps, each overriding the one before. It starts as color_06 for
        // the user or colorPrimary otherwise. It becomes colorAccent if the match is not done. It
        // becomes color_bg_300 when r_win is "NR", which also replaces the winner's name. For
        // example, the user's own row in a finished match with a result stays color_06.
        int color = isPlayer ? R.color.color_06 : R.color.colorPrimary;
        color = !match.done ? R.color.colorAccent : color;
        if (match.r_win.equals("NR")) { // No result
            color = R.color.color_bg_300;
            holder.winnerName.setText("No Result");
        }
        holder.bg.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), color));
        // Tapping anywhere on the row layout opens the match screen for this match.
        holder.layout.setOnClickListener(v -> Util.startMatchActivity(holder.itemView.getContext(), match));
    }
}
