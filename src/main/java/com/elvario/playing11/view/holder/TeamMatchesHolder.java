/*
 * Shows one team's matches as a hexagon list inside a row of an outer RecyclerView. bind hands the
 * match list and the team to MatchesAdapter, which copies the list and keeps the team for every
 * row it binds. Each MatchViewHolder works out the opponent from the team's key and picks a tile
 * color and label from the result. It then shows the opponent's image and the match time, and
 * opens the match screen on tap.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.hexview.HexagonRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchesHolder extends RecyclerView.ViewHolder {

    HexagonRecyclerView recyclerView;
    MatchesAdapter matchesAdapter;

    private TeamMatchesHolder(View view) {
        super(view);
        recyclerView = view.findViewById(R.id.recyclerView);
        matchesAdapter = new MatchesAdapter();
        recyclerView.setAdapter(matchesAdapter);
    }

    public static TeamMatchesHolder create(Context context, ViewGroup parent) {
        return new TeamMatchesHolder(LayoutInflater.from(context).inflate(R.layout.generic_hex_list, parent, false));
    }

    /**
     * The holder must come from create. The team must not be null, because every row's bind calls
     * team.getKey().
     */
    public static void bind(final RecyclerView.ViewHolder holder, List<Match> matches, Team team) {
        ((TeamMatchesHolder) holder).matchesAdapter.updateMatches(matches, team);
    }

    class MatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Match> itemList;
        private Team team;

        public MatchesAdapter() {
            itemList = new ArrayList<>();
        }

        /**
         * Stores the team before rebinding, because every MatchViewHolder reads it. A null list
         * clears the rows, and notifyDataSetChanged rebinds all visible ones.
         */
        public void updateMatches(List<Match> newList, Team team) {
            this.team = team;
            itemList.clear();
            if (newList != null) {
                for (Match n : newList) {
                    itemList.add(n);
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_match, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MatchViewHolder) holder).bind(itemList.get(position));
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private class MatchViewHolder extends RecyclerView.ViewHolder {
            ImageView image, background;
            TextView date, info;

            MatchViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.team_opp_image);
                background = view.findViewById(R.id.background);
                date = view.findViewById(R.id.team_match_date);
                info = view.findViewById(R.id.team_match_info);
            }

            void bind(Match match) {
                final Context context = background.getContext();
                int color = ContextCompat.getColor(context, R.color.color_bg_100);
                String opponent, text;
                // If t1 is this team, the opponent is t2; otherwise it is t1. For team A with t1 B
                // and t2 A, the opponent is B; a team in neither slot gets t1 as its opponent.
                opponent = match.t1.equals(team.getKey()) ? match.t2 : match.t1;
                // This label and the color_bg_100 tile stay only when the match has no result and
                // is neither ongoing nor live.
                text = match.getNumber() + " \u2022 v " + opponent;
                // The checks run in order: win, then "NR" for no result, then loss, then ongoing
                // or live. For example, r_win B with opponent B gives "LOST v B" on color_19. A
                // null r_win matches none of the first three checks, because each equals call is
                // made on a non-null value.
                if (team.getKey().equals(match.r_win)) {
                    color = ContextCompat.getColor(context, R.color.color_09);
                    text = "WON v " + opponent;
                } else if ("NR".equals(match.r_win)) {
                    color = ContextCompat.getColor(context, R.color.color_bg_900);
                    text = "No Result";
                } else if (opponent.equals(match.r_win)) {
                    color = ContextCompat.getColor(context, R.color.color_19);
                    text = "LOST v " + opponent;
                } else if (match.isOngoing() || match.isLive()) {
                    color = ContextCompat.getColor(context, R.color.color_06);
                }

                // mutate() gives the row its own drawable state, so the tint does not leak to
                // other uses of ic_fill_black.
                Drawable background_drawable = context.getResources().getDrawable(R.drawable.ic_fill_black).getConstantState().newDrawable().mutate();
                DrawableCompat.setTint(DrawableCompat.wrap(background_drawable), color);
                Glide.with(context).load(background_drawable).into(background);
                background.setImageDrawable(background_drawable);

                Team.loadImage(context, TeamProvider.getInstance().getTeam(opponent), image);
                date.setText(DateUtil.getFormattedSmallDateTime(match.getTimeInMillis()));
                info.setText(text);
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the match key in preferences before the match screen starts.
                        Pref.setMatchKey(context, match.getKey());
                        Util.startMatchActivity(context, match);
                    }
                });
            }
        }
    }
}
