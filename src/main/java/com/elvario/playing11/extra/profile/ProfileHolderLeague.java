/*
 * Renders one league row on the profile screen. bind walks the league's points map, parsing each
 * key as a rank, to find the rank-1 entry as winner and the current user's own rank. It then fills
 * in the title, series, member count or position, and the winner's name and photo. Tapping the row
 * opens LeagueActivity when the league's series equals the series from RemoteConfig, and
 * StandingsActivity otherwise; both get the league key as LEAGUE_ID.
 */
package com.elvario.playing11.extra.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.league.LeagueActivity;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.Map;

class ProfileHolderLeague extends RecyclerView.ViewHolder {

    TextView name, count, series, winnerName;
    ImageView winnerImage;
    View league;

    private ProfileHolderLeague(@NonNull View itemView) {
        super(itemView);

        this.name = itemView.findViewById(R.id.league_name);
        this.count = itemView.findViewById(R.id.league_count);
        this.league = itemView.findViewById(R.id.league);
        this.series = itemView.findViewById(R.id.league_series);
        this.winnerImage = itemView.findViewById(R.id.league_winner_image);
        this.winnerName = itemView.findViewById(R.id.league_winner);
    }


    public static ProfileHolderLeague create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_profile_league, parent, false);
        return new ProfileHolderLeague(view);
    }

    static void bind(RecyclerView.ViewHolder holder_, League league) {

        ProfileHolderLeague holder = (ProfileHolderLeague) holder_;
        Context context = holder.itemView.getContext();

        // Empty defaults: with no rank-1 entry the winner label is set to empty text and no image
        // is loaded.
        String winner = "";
        String winnerUri = "";
        int position = 0;  // Current user Position at League

        // Each entry is checked both as a possible winner and as the current user. If several keys
        // parse to 1, the one visited last in the map's iteration order decides the winner.
        for (Map.Entry<String, Scorecard> scorecard : league.points.entrySet()) {
            // A key that is not a rank number counts as 0.
            int rank = 0;
            try {
                rank = Integer.parseInt(scorecard.getKey());
            } catch (NumberFormatException e) {
            }
            Scorecard score = scorecard.getValue();

            if (rank == 1) {
                // The live user record is preferred for name and photo. When the provider does not
                // know the key, the name stored on the scorecard is used and winnerUri stays
                // empty, so no photo is loaded.
                User user = UserProvider.getInstance().getUser(score.getKey());
                if (user != null) {
                    winner = user.name;
                    winnerUri = user.uri;
                } else {
                    winner = score.name;
                }
            }

            // Matches by user key. If the matching entry's key did not parse, rank is 0, so the
            // position text is not shown.
            if (score.getKey().equals(Util.getUserKey(context))) {
                position = rank;
            }
        }

        holder.winnerName.setText(winner);

        // Loads only when the winner came from a known user with a non-empty uri.
        if (winnerUri.length() > 0) {
            Util.loadImage(holder.itemView.getContext(), holder.winnerImage, winnerUri, true);
        }

        holder.name.setText(league.title);
        holder.series.setText("Series - " + league.series);

        // Example: with 8 members and the current user under key "3", the text becomes "Position -
        // 3 of 8"; with no parsed rank it stays "Members - 8".
        String text = "Members - " + league.members.size();
        if (position > 0)
            text = "Position - " + position + " of " + league.members.size();

        holder.count.setText(text);

        // The series is compared when the row is tapped, not when it is bound, so a RemoteConfig
        // change takes effect without rebinding.
        holder.league.setOnClickListener(view -> {
            if (league.series.equals(RemoteConfig.getInstance().series())) {
                Intent intent = new Intent(context, LeagueActivity.class);
                intent.putExtra("LEAGUE_ID", league.getKey());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, StandingsActivity.class);
                intent.putExtra("LEAGUE_ID", league.getKey());
                context.startActivity(intent);
            }
        });
    }

}
