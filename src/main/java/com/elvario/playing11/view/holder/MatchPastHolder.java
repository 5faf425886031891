/*
 * Binds one finished match row. create inflates the past-match layout and caches its views. bind
 * writes the team names and logos, stage, venue, both innings' score and overs, and the result
 * text from a Match. The winner's score and overs are shown in the accent colour while the other
 * side stays grey, and a tap on the row hands the match to Util.startMatchActivity.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.Util;

public class MatchPastHolder extends RecyclerView.ViewHolder {

    TextView stage;
    TextView team1;
    TextView team2;
    TextView venue;
    ImageView logo1;
    ImageView logo2;
    TextView rS1;
    TextView rO1;
    TextView rS2;
    TextView rO2;
    TextView rText;
    View background;

    private MatchPastHolder(View view) {
        super(view);

        stage = view.findViewById(R.id.match_stage);
        team1 = view.findViewById(R.id.match_team1_title);
        team2 = view.findViewById(R.id.match_team2_title);
        venue = view.findViewById(R.id.match_venue);
        logo1 = view.findViewById(R.id.match_team1_image);
        logo2 = view.findViewById(R.id.match_team2_image);

        rS1 = view.findViewById(R.id.match_score_1);
        rO1 = view.findViewById(R.id.match_overs_1);
        rS2 = view.findViewById(R.id.match_score_2);
        rO2 = view.findViewById(R.id.match_overs_2);
        rText = view.findViewById(R.id.match_result_text);

        background = view.findViewById(R.id.background);
    }

    public static MatchPastHolder create(Context context, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_sm_past, parent, false);
        return new MatchPastHolder(v);
    }

    /**
     * The holder must come from create, or the cast fails. Score and overs strings go in exactly
     * as stored on the match, with no formatting.
     */
    public static void bind(RecyclerView.ViewHolder h, final Match match) {
        final MatchPastHolder holder = (MatchPastHolder) h;

        Context context  = holder.itemView.getContext();

        Team t1 = TeamProvider.getInstance().getTeam(match.t1);
        Team t2 = TeamProvider.getInstance().getTeam(match.t2);

        // When TeamProvider does not know the team, the raw team code is shown instead of the
        // short name.
        holder.team1.setText(t1 == null ? match.t1 : t1.sn);
        holder.team2.setText(t2 == null ? match.t2 : t2.sn);
        Team.loadImage(context, t1, holder.logo1);
        Team.loadImage(context, t2, holder.logo2);

        holder.stage.setText(match.ti);
        holder.venue.setText(match.venue);

        holder.rS1.setText(match.r_s1);
        holder.rO1.setText(match.r_o1);
        holder.rS2.setText(match.r_s2);
        holder.rO2.setText(match.r_o2);
        holder.rText.setText(match.r_info);

        // Each side's colour is chosen on every bind and never left over from a previous one, so a
        // recycled row does not keep a stale highlight. r_win is compared with each team code
        // separately, so if it matches neither code, both sides stay grey.
        int color = match.r_win.equals(match.t1) ? R.color.colorAccent : R.color.color_bg_600;
        holder.rS1.setTextColor(ContextCompat.getColor(context, color));
        holder.rO1.setTextColor(ContextCompat.getColor(context, color));

        color = match.r_win.equals(match.t2) ? R.color.colorAccent : R.color.color_bg_600;
        holder.rS2.setTextColor(ContextCompat.getColor(context, color));
        holder.rO2.setTextColor(ContextCompat.getColor(context, color));

        holder.background.setOnClickListener(v -> Util.startMatchActivity(context, match));
    }

}
