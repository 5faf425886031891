/*
 * Row holder for medal mode: each row shows a member's rank, name, tag, gold, silver and bronze
 * counts and their total, with alternating row shading and a highlight on the signed-in user's
 * row. A null standing draws a filler row with a more icon instead of a member. Rows of other
 * users in a league of the remote-config series can be tapped to open a head-to-head screen.
 */
package com.elvario.playing11.main.standings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.extra.h2h.H2HActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.text.NumberFormat;

public class StandingsHolderMedals extends RecyclerView.ViewHolder {
    CardView bg;
    CardView bgImg;
    ImageView image;
    View view;
    TextView name;
    TextView rank;
    TextView tag;
    TextView medalG;
    TextView medalS;
    TextView medalB;
    TextView medalA;

    private StandingsHolderMedals(@NonNull View itemView) {
        super(itemView);
        this.bg = itemView.findViewById(R.id.member_background);
        this.view = itemView.findViewById(R.id.member_view);
        this.image = itemView.findViewById(R.id.member_image);
        this.rank = itemView.findViewById(R.id.member_rank);
        this.name = itemView.findViewById(R.id.member_name);
        this.tag = itemView.findViewById(R.id.member_tag);
        this.bgImg = itemView.findViewById(R.id.member_image_card);
        this.medalG = itemView.findViewById(R.id.member_medals_gold);
        this.medalS = itemView.findViewById(R.id.member_medals_silver);
        this.medalB = itemView.findViewById(R.id.member_medals_bronze);
        this.medalA = itemView.findViewById(R.id.member_medals_all);
    }

    public static StandingsHolderMedals create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StandingsHolderMedals(inflater.inflate(R.layout.item_standings_medals, parent, false));
    }

    /**
     * Expects a holder from create; position is the adapter position and only drives the
     * alternating shading, and a null standing is the one case that reads no league or user.
     */
    public static void bind(RecyclerView.ViewHolder viewHolder, StandingsRecyclerAdapter.Standing standing, int position) {
        StandingsHolderMedals holder = (StandingsHolderMedals) viewHolder;
        Context context = holder.itemView.getContext();

        // The filler hides text with INVISIBLE so the row keeps its height, but the tag with GONE;
        // the normal branch shows the tag again only when it has text.
        if(standing == null) {
            holder.medalG.setVisibility(View.INVISIBLE);
            holder.medalS.setVisibility(View.INVISIBLE);
            holder.medalB.setVisibility(View.INVISIBLE);
            holder.medalA.setVisibility(View.INVISIBLE);
            holder.rank.setVisibility(View.INVISIBLE);
            holder.tag.setVisibility(View.GONE);
            holder.name.setVisibility(View.INVISIBLE);
            // The filler row reuses the image slot for a "more" icon with a tint that the normal
            // branch clears.
            holder.image.setImageResource(R.drawable.ic_more_vert_black_24dp);
            holder.image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_bg_300)));
            // Even positions get bg_050 and odd ones bg_000, so position 4 is bg_050 and 5 is
            // bg_000; the image card turns transparent so only the icon shows.
            int bg = position % 2 == 0 ? R.color.color_bg_050 : R.color.color_bg_000;
            holder.bg.setCardBackgroundColor(ContextCompat.getColor(context, bg));
            holder.bgImg.setCardBackgroundColor(Color.TRANSPARENT);
        }
        else {
            // Every view the filler branch hides is shown again here, since one holder can be
            // rebound between filler and member rows.
            holder.medalG.setVisibility(View.VISIBLE);
            holder.medalS.setVisibility(View.VISIBLE);
            holder.medalB.setVisibility(View.VISIBLE);
            holder.medalA.setVisibility(View.VISIBLE);
            holder.rank.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            // Clears the filler's tint so a loaded avatar is drawn in its own colours.
            holder.image.setImageTintList(null);
            NumberFormat format = NumberFormat.getInstance();
            holder.medalG.setText(format.format(standing.medalG));
            holder.medalS.setText(format.format(standing.medalS));
            holder.medalB.setText(format.format(standing.medalB));
            // The total is summed here from the three counts, so 2 gold, 1 silver and 3 bronze
            // show 6.
            holder.medalA.setText(format.format(standing.medalG + standing.medalS + standing.medalB));
            // A row with no points shows # instead of a rank.
            holder.rank.setText(standing.score > 0 ? String.valueOf(standing.rank) : "#");
            holder.name.setText(standing.user.name);
            holder.tag.setText(standing.user.tag);
            holder.tag.setVisibility(standing.user.tag == null || standing.user.tag.length() <= 0 ? View.GONE : View.VISIBLE);
            // True for the signed-in user's own row, which gets inverted
            // text and a highlight background.
            boolean mine = standing.user.key().equals(Util.getUserKey(context));
            int txtFore = mine ? R.color.color_bg_000 : R.color.color_bg_600;
            holder.rank.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.name.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.tag.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.medalG.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.medalS.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.medalB.setTextColor(ContextCompat.getColor(context, txtFore));
            holder.medalA.setTextColor(ContextCompat.getColor(context, txtFore));
            // Same alternating shading as the filler row, overridden by the highlight colour on
            // the user's own row.
            int bg = position % 2 == 0 ? R.color.color_bg_050 : R.color.color_bg_000;
            bg = mine ? R.color.color_18 : bg;
            holder.bg.setCardBackgroundColor(ContextCompat.getColor(context, bg));
            holder.bgImg.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_300));

            // The avatar loads only when the standing's league key differs from the remote-config
            // series value.
            if(!standing.leagueKey.equals(RemoteConfig.getInstance().series()))
                Util.loadImage(holder.itemView.getContext(), holder.image, standing.user.uri, true);

            League league = LeagueProvider.getInstance().getLeague(standing.leagueKey);
            // Taps are enabled only for other users in a league of the remote-config series; the
            // listener below is attached regardless and this enabled state gates it.
            if(!standing.user.key().equals(Util.getUserKey(context)) && league.series.equals(RemoteConfig.getInstance().series()))
                holder.view.setEnabled(true);
            else
                holder.view.setEnabled(false);

            // Opens H2HActivity with this row's user key and league key.
            holder.view.setOnClickListener(view -> {
                Intent h2h = new Intent(context, H2HActivity.class);
                h2h.putExtra("USER_ID", standing.user.key());
                h2h.putExtra("LEAGUE_ID", standing.leagueKey);
                context.startActivity(h2h);
            });
        }
    }
}
