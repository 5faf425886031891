/*
 * Fills the header row for one match with full team names, logos and the details line, plus both
 * innings' scores and the result text once the match is completed. The same rendering exists
 * twice. The static bind works on a generic RecyclerView holder and falls back to raw team codes
 * for unknown teams. The instance method setup reads full names straight from the teams and leaves
 * stands untouched. Both first reset the four score views to grey and then highlight only the
 * winning side, so the two must be changed together to keep headers consistent.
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

public class MatchTitleHolder extends RecyclerView.ViewHolder {

    private TextView team1;
    private TextView team2;
    private ImageView logo1;
    private ImageView logo2;
    private TextView details;
    private TextView stands;

    /**
     * Containers for each side's score and overs, hidden as a whole until the match is completed.
     */
    private View r1;
    private View r2;
    private TextView rS1;
    private TextView rO1;
    private TextView rS2;
    private TextView rO2;
    private TextView rText;

    /**
     * Public, unlike the other holders, so a header can also be built around an existing view and
     * filled through setup.
     */
    public MatchTitleHolder(View itemView) {
        super(itemView);

        team1 = itemView.findViewById(R.id.match_team1);
        team2 = itemView.findViewById(R.id.match_team2);

        logo1 = itemView.findViewById(R.id.match_team1_image);
        logo2 = itemView.findViewById(R.id.match_team2_image);

        details = itemView.findViewById(R.id.match_details);
        stands = itemView.findViewById(R.id.match_team_stands);

        r1 = itemView.findViewById(R.id.match_result_1);
        r2 = itemView.findViewById(R.id.match_result_2);

        rS1 = itemView.findViewById(R.id.match_score_1);
        rO1 = itemView.findViewById(R.id.match_overs_1);
        rS2 = itemView.findViewById(R.id.match_score_2);
        rO2 = itemView.findViewById(R.id.match_overs_2);
        rText = itemView.findViewById(R.id.match_result_text);
    }

    public static MatchTitleHolder create(Context context, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_m_title, parent, false);
        return new MatchTitleHolder(v);
    }

    /**
     * The holder must come from create, or the cast throws. The Context is taken from rS1, which
     * sits in the same view tree as itemView.
     */
    public static void bind(RecyclerView.ViewHolder h, Match match) {
        MatchTitleHolder holder = (MatchTitleHolder) h;

        Context context = holder.rS1.getContext();

        Team t1 = TeamProvider.getInstance().getTeam(match.t1);
        holder.team1.setText(t1 == null ? match.t1 : t1.fn);

        Team t2 = TeamProvider.getInstance().getTeam(match.t2);
        holder.team2.setText(t2 == null ? match.t2 : t2.fn);

        Team.loadImage(context, t1, holder.logo1);
        Team.loadImage(context, t2, holder.logo2);

        holder.details.setText(match.getDetailsString());

        // Reset to grey before anything else, so a recycled row that showed a winner earlier loses
        // its accent when the new match has a different winner or none.
        holder.rS1.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        holder.rS2.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        holder.rO1.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        holder.rO2.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));

        if(match.isCompleted()) {
            holder.rS1.setText(match.r_s1);
            holder.rO1.setText(match.r_o1);
            holder.rS2.setText(match.r_s2);
            holder.rO2.setText(match.r_o2);
            holder.rText.setText(match.r_info);

            holder.r1.setVisibility(View.VISIBLE);
            holder.r2.setVisibility(View.VISIBLE);
            holder.rText.setVisibility(View.VISIBLE);

            // With the scores visible, the names move to the outer edges: team 1 to the start and
            // team 2 to the end.
            holder.team1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.team2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            // The second test in each branch keeps both sides grey when the two team codes are
            // equal, so only an unambiguous winner is highlighted. A result that matches neither
            // code also leaves both sides grey.
            if(match.r_win.equals(match.t1) && !match.r_win.equals(match.t2)) {
                holder.rS1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.rO1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if(match.r_win.equals(match.t2) && !match.r_win.equals(match.t1)) {
                holder.rS2.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.rO2.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }

            // stands is hidden in both branches, so bind never shows it.
            holder.stands.setVisibility(View.GONE);
        } else {
            // Before completion, the result views are set to GONE rather than INVISIBLE, so they
            // take no space and the centred names fill the row.
            holder.team1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.team2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.r1.setVisibility(View.GONE);
            holder.r2.setVisibility(View.GONE);
            holder.rText.setVisibility(View.GONE);

            holder.stands.setVisibility(View.GONE);
        }
    }

    /**
     * Instance twin of bind for a holder the caller keeps itself. It reads t1.fn and t2.fn
     * directly, so both team codes must be known to TeamProvider.
     */
    public void setup(Match match) {
        Context context = rS1.getContext();

        Team t1 = TeamProvider.getInstance().getTeam(match.t1);
        Team t2 = TeamProvider.getInstance().getTeam(match.t2);

        team1.setText(t1.fn);
        team2.setText(t2.fn);

        Team.loadImage(context, t1, logo1);
        Team.loadImage(context, t2, logo2);

        details.setText(match.getDetailsString());

        // Same grey-first reset as bind, so repeated setup calls on one holder do not carry a
        // highlight over.
        rS1.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        rS2.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        rO1.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));
        rO2.setTextColor(ContextCompat.getColor(context, R.color.color_bg_600));

        if(match.isCompleted()) {
            rS1.setText(match.r_s1);
            rO1.setText(match.r_o1);
            rS2.setText(match.r_s2);
            rO2.setText(match.r_o2);
            rText.setText(match.r_info);

            r1.setVisibility(View.VISIBLE);
            r2.setVisibility(View.VISIBLE);
            rText.setVisibility(View.VISIBLE);

            team1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            team2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            if(match.r_win.equals(match.t1) && !match.r_win.equals(match.t2)) {
                rS1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                rO1.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if(match.r_win.equals(match.t2) && !match.r_win.equals(match.t1)) {
                rS2.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                rO2.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        } else {
            // Unlike bind, this branch leaves stands at whatever visibility it already had.
            r1.setVisibility(View.GONE);
            r2.setVisibility(View.GONE);
            rText.setVisibility(View.GONE);

            team1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            team2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

}
