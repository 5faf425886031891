/*
 * Renders the summary card at the top of a live match scoreboard: both teams with their logos and
 * innings scores, the live-innings indicators, the result or details text, the player of the
 * match, and the current striker, non-striker and bowler. create inflates the layout, and the
 * constructor caches every view and attaches a horizontal strip of recent deliveries backed by the
 * nested RecentRecyclerAdapter. bind reads everything from a Match and a LiveScoreProvider on each
 * call. The recent strip changes only through the adapter's updateRecent, which maps each token to
 * a colored chip or, for "|", to a spacer.
 */
package com.elvario.playing11.match.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Innings;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.view.BlinkerView;

import java.util.ArrayList;
import java.util.List;

class ScoreboardHolderSummary extends RecyclerView.ViewHolder {

    ImageView image1;
    ImageView image2;

    TextView team1;
    TextView team2;

    TextView score1;
    TextView score2;

    TextView over1;
    TextView over2;

    TextView info;

    View active;
    View bowler;
    View batsman1;
    View batsman2;

    /**
     * These are the striker (bat1) and non-striker (bat2) cells for runs, balls, fours, sixes and
     * strike rate.
     */
    TextView bat1_name;
    TextView bat1_r;
    TextView bat1_b;
    TextView bat1_4s;
    TextView bat1_6s;
    TextView bat1_sr;
    TextView bat2_name;
    TextView bat2_r;
    TextView bat2_b;
    TextView bat2_4s;
    TextView bat2_6s;
    TextView bat2_sr;

    /**
     * These are the current bowler's cells for runs, overs, maidens, wickets and economy.
     */
    TextView ball_name;
    TextView ball_r;
    TextView ball_o;
    TextView ball_m;
    TextView ball_w;
    TextView ball_er;

    /**
     * Each team has one indicator; it shows a bat or ball icon and blinks while that team is
     * batting.
     */
    BlinkerView live1;
    BlinkerView live2;

    /**
     * This adapter backs the recent-deliveries strip, and its list is replaced only through
     * updateRecent.
     */
    RecentRecyclerAdapter recentAdapter;

    LinearLayout mom;
    TextView mom_fn;
    TextView mom_ln;
    TextView mom_tm;
    ImageView mom_player;

    private ScoreboardHolderSummary(View itemView) {
        super(itemView);
        image1 = (ImageView) itemView.findViewById(R.id.match_team1_image);
        image2 = (ImageView) itemView.findViewById(R.id.match_team2_image);

        team1 = (TextView) itemView.findViewById(R.id.match_team1_title);
        team2 = (TextView) itemView.findViewById(R.id.match_team2_title);

        score1 = (TextView) itemView.findViewById(R.id.match_score_1);
        score2 = (TextView) itemView.findViewById(R.id.match_score_2);

        over1 = (TextView) itemView.findViewById(R.id.match_overs_1);
        over2 = (TextView) itemView.findViewById(R.id.match_overs_2);

        info = (TextView) itemView.findViewById(R.id.match_result_text);

        active = itemView.findViewById(R.id.summary_active);
        bowler = itemView.findViewById(R.id.summary_ball);
        batsman1 = itemView.findViewById(R.id.summary_bat_1);
        batsman2 = itemView.findViewById(R.id.summary_bat_2);

        bat1_name = (TextView) itemView.findViewById(R.id.summary_bat_name_1);
        bat1_r = (TextView) itemView.findViewById(R.id.summary_bat_runs_1);
        bat1_b = (TextView) itemView.findViewById(R.id.summary_bat_balls_1);
        bat1_4s = (TextView) itemView.findViewById(R.id.summary_bat_4s_1);
        bat1_6s = (TextView) itemView.findViewById(R.id.summary_bat_6s_1);
        bat1_sr = (TextView) itemView.findViewById(R.id.summary_bat_sr_1);
        bat2_name = (TextView) itemView.findViewById(R.id.summary_bat_name_2);
        bat2_r = (TextView) itemView.findViewById(R.id.summary_bat_runs_2);
        bat2_b = (TextView) itemView.findViewById(R.id.summary_bat_balls_2);
        bat2_4s = (TextView) itemView.findViewById(R.id.summary_bat_4s_2);
        bat2_6s = (TextView) itemView.findViewById(R.id.summary_bat_6s_2);
        bat2_sr = (TextView) itemView.findViewById(R.id.summary_bat_sr_2);

        ball_name = (TextView) itemView.findViewById(R.id.summary_ball_name);
        ball_r = (TextView) itemView.findViewById(R.id.summary_ball_runs);
        ball_o = (TextView) itemView.findViewById(R.id.summary_ball_overs);
        ball_m = (TextView) itemView.findViewById(R.id.summary_ball_maiden);
        ball_w = (TextView) itemView.findViewById(R.id.summary_ball_wicket);
        ball_er = (TextView) itemView.findViewById(R.id.summary_ball_er);

        live1 = (BlinkerView) itemView.findViewById(R.id.match_live_1);
        live2 = (BlinkerView) itemView.findViewById(R.id.match_live_2);

        mom = (LinearLayout) itemView.findViewById(R.id.player_of_match);
        mom_fn = (TextView) itemView.findViewById(R.id.mom_first_name);
        mom_ln = (TextView) itemView.findViewById(R.id.mom_last_name);
        mom_tm = (TextView) itemView.findViewById(R.id.mom_team);
        mom_player = (ImageView) itemView.findViewById(R.id.mom_image);

        RecyclerView recent = (RecyclerView) itemView.findViewById(R.id.summary_recent);
        // The layout is horizontal and not reversed, so tokens read from left to right in list
        // order.
        recent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recent.setAdapter(recentAdapter = new RecentRecyclerAdapter(itemView.getContext()));
    }

    public static ScoreboardHolderSummary create(Context context, ViewGroup viewGroup) {

        View v = LayoutInflater.from(context).inflate(
                R.layout.item_ml_summary, viewGroup, false);
        return new ScoreboardHolderSummary(v);
    }

    /**
     * The holder must come from create, because it is cast without a check.
     */
    static void bind(RecyclerView.ViewHolder viewHolder, Match match, LiveScoreProvider provider, boolean refresh) {
        ScoreboardHolderSummary holder = (ScoreboardHolderSummary) viewHolder;

        holder.team1.setText(match.t1);
        holder.team2.setText(match.t2);
        Team.loadImage(holder.itemView.getContext(), match.t1, holder.image1);
        Team.loadImage(holder.itemView.getContext(), match.t2, holder.image2);

        // The scores are cleared first, so a recycled card, or a team with no innings yet, shows
        // blanks instead of old scores.
        holder.score1.setText("");
        holder.over1.setText("");
        holder.score2.setText("");
        holder.over2.setText("");

        String live = provider.getLiveInningTeam();
        // Both indicators are shown together when the provider reports a live innings team, and
        // both are hidden when that string is empty.
        holder.live1.setVisibility(live.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        holder.live2.setVisibility(!live.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        Context context = holder.live1.getContext();
        // Each icon is mutated and copied from its constant state before tinting, so the tint
        // lands on a separate instance and not on drawable state shared with other users of the
        // resource.
        Drawable batDrawable = ContextCompat.getDrawable(context, R.drawable.ic_role_bat).mutate().getConstantState().newDrawable();
        DrawableCompat.setTint(DrawableCompat.wrap(batDrawable), ContextCompat.getColor(context, R.color.colorPrimary));
        Drawable ballDrawable = ContextCompat.getDrawable(context, R.drawable.ic_role_ball).mutate().getConstantState().newDrawable();
        DrawableCompat.setTint(DrawableCompat.wrap(ballDrawable), ContextCompat.getColor(context, R.color.colorPrimary));

        // The team whose name equals the live team gets the bat icon and blinks, and the other
        // team gets the ball icon and stays still. If the live team matches neither name, both
        // indicators show the same ball instance and neither blinks.
        holder.live1.setDrawable(live.equals(match.t1) ? batDrawable : ballDrawable);
        holder.live1.setBlinking(live.equals(match.t1));
        holder.live2.setDrawable(!live.equals(match.t2) ? ballDrawable : batDrawable);
        holder.live2.setBlinking(live.equals(match.t2));

        // Innings 1 and 2 are placed by team name, not by order, so a side that batted second
        // still lands in its own column. Any team other than t1 goes to the second column. A later
        // innings by the same team overwrites the earlier one, and innings beyond the second are
        // not shown.
        if (provider.getInningsCount() > 0) {
            Innings innings = provider.getInnings(1);
            if (innings.team.equals(match.t1)) {
                holder.score1.setText(innings.runs + "/" + innings.wickets);
                holder.over1.setText(innings.overs + "");
            } else {
                holder.score2.setText(innings.runs + "/" + innings.wickets);
                holder.over2.setText(innings.overs + "");
            }
            if (provider.getInningsCount() > 1) {
                innings = provider.getInnings(2);
                if (innings.team.equals(match.t1)) {
                    holder.score1.setText(innings.runs + "/" + innings.wickets);
                    holder.over1.setText(innings.overs + "");
                } else {
                    holder.score2.setText(innings.runs + "/" + innings.wickets);
                    holder.over2.setText(innings.overs + "");
                }
            }
        }

        // While the provider has no summary text, the match's own details string is shown instead.
        String summary = provider.getSummaryText();
        if (summary.isEmpty())
            summary = match.getDetailsString();

        holder.info.setText(summary);

        // Visibility depends on whether a player-of-match key exists. The lookup and field updates
        // below run either way, so getPlayer is called even with an empty key.
        holder.mom.setVisibility(provider.getPlayerOfMatch().isEmpty() ? View.GONE : View.VISIBLE);
        Player player = PlayerProvider.getInstance().getPlayer(provider.getPlayerOfMatch());
        holder.mom_fn.setText(player.fn);
        holder.mom_ln.setText(player.ln);
        player.loadImage(holder.mom_player.getContext(), holder.mom_player, false);
        // With no team, the team label is hidden. Otherwise the last name takes the team color and
        // the label shows the team's fn.
        if (player.tm.isEmpty())
            holder.mom_tm.setVisibility(View.GONE);
        else {
            Team team = TeamProvider.getInstance().getTeam(player.tm);
            holder.mom_ln.setTextColor(team.getColor());
            holder.mom_tm.setText(team.fn);
            holder.mom_tm.setVisibility(View.VISIBLE);
        }

        LiveScoreProvider.LiveSummary liveSummary = provider.getLiveSummary();
        Scorecard batsman1 = liveSummary.striker;
        Scorecard batsman2 = liveSummary.nonStriker;
        Scorecard bowler = liveSummary.bowler;

        // The active block is hidden only when the striker, the non-striker and the bowler are all
        // missing.
        holder.active.setVisibility(batsman1 == null && batsman2 == null && bowler == null ? View.GONE : View.VISIBLE);
        // These visibilities are set again below, where a row is shown only if it also has its
        // batting or bowling section.
        holder.batsman2.setVisibility(batsman2 != null ? View.VISIBLE : View.GONE);
        holder.bowler.setVisibility(bowler != null ? View.VISIBLE : View.GONE);
        if (batsman1 != null && batsman1.batting != null) {
            // A star after the name marks the striker.
            holder.bat1_name.setText(batsman1.name + "★");
            holder.bat1_r.setText(Integer.toString(batsman1.batting.r));
            holder.bat1_b.setText(Integer.toString(batsman1.batting.b));
            holder.bat1_4s.setText(Integer.toString(batsman1.batting.r4));
            holder.bat1_6s.setText(Integer.toString(batsman1.batting.r6));
            // The strike rate is shown to two decimals, so 133.333 becomes "133.33". String.format
            // uses the default locale, so the decimal separator can be a comma.
            holder.bat1_sr.setText(String.format("%.02f", batsman1.batting.sr));
            holder.batsman1.setVisibility(View.VISIBLE);
        } else {
            holder.batsman1.setVisibility(View.GONE);
        }
        if (batsman2 != null && batsman2.batting != null) {
            holder.bat2_name.setText(batsman2.name);
            holder.bat2_r.setText(Integer.toString(batsman2.batting.r));
            holder.bat2_b.setText(Integer.toString(batsman2.batting.b));
            holder.bat2_4s.setText(Integer.toString(batsman2.batting.r4));
            holder.bat2_6s.setText(Integer.toString(batsman2.batting.r6));
            holder.bat2_sr.setText(String.format("%.02f", batsman2.batting.sr));
            holder.batsman2.setVisibility(View.VISIBLE);
        } else {
            holder.batsman2.setVisibility(View.GONE);
        }
        if (bowler != null && bowler.bowling != null) {
            holder.ball_name.setText(bowler.name);
            // Overs are shown to one decimal, so 3.4 stays "3.4", and the economy rate is shown to
            // two decimals.
            holder.ball_o.setText(String.format("%.1f", bowler.bowling.o));
            holder.ball_m.setText(Integer.toString(bowler.bowling.m));
            holder.ball_r.setText(Integer.toString(bowler.bowling.r));
            holder.ball_w.setText(Integer.toString(bowler.bowling.w));
            holder.ball_er.setText(String.format("%.02f", bowler.bowling.e));
            holder.bowler.setVisibility(View.VISIBLE);
        } else {
            holder.bowler.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter feeds the recent strip from its own list of string tokens, one chip per token.
     */
    class RecentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<String> itemList;

        public RecentRecyclerAdapter(Context context) {
            this.context = context;
            this.itemList = new ArrayList<>();
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * it. Null clears the strip.
         */
        public void updateRecent(List<String> recents) {
            itemList.clear();
            if (recents != null) {
                for (String recent : recents) {
                    itemList.add(recent);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every position uses the same layout, and onBindViewHolder decides which card is
            // shown.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ml_recent, viewGroup, false);
            return new RecentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            String recent = itemList.get(position);
            RecentViewHolder holder = (RecentViewHolder) viewHolder;

            // A "|" token marks a break: the event chip is hidden and a spacer is shown in its
            // place.
            if (recent.equals("|")) {
                holder.event.setVisibility(View.GONE);
                holder.spacer.setVisibility(View.VISIBLE);
            } else {
                holder.event.setVisibility(View.VISIBLE);
                holder.spacer.setVisibility(View.GONE);

                // These are the default colors, replaced below for wickets, boundaries and extras.
                int fg = ContextCompat.getColor(context, R.color.color_bg_100);
                int bg = ContextCompat.getColor(context, R.color.transWhite);
                int tx = ContextCompat.getColor(context, R.color.color_bg_800);

                // The checks run in this order and the first match wins, so a token containing "W"
                // is colored as a wicket even if it also holds a digit, and "4" is tested before
                // "6". For example, "W" puts color_01 on both cards with white text, "4" uses
                // color_06 and "6" uses color_07. The tests are case-sensitive, so "1w" skips the
                // "W" branch and falls through to the extras branch.
                if (recent.contains("W")) {
                    fg = bg = ContextCompat.getColor(context, R.color.color_01);
                    tx = Color.WHITE;
                } else if (recent.contains("4")) {
                    fg = bg = ContextCompat.getColor(context, R.color.color_06);
                    tx = Color.WHITE;
                } else if (recent.contains("6")) {
                    fg = bg = ContextCompat.getColor(context, R.color.color_07);
                    tx = Color.WHITE;
                } else if (recent.contains("w") || recent.contains("n") || recent.contains("l") ||
                        recent.contains("wb") || recent.contains("nb") || recent.contains("lb")) {
                    fg = ContextCompat.getColor(context, R.color.color_bg_800);
                    tx = Color.WHITE;
                }

                holder.text.setTextColor(tx);
                holder.event.setCardBackgroundColor(fg);
                holder.eventFg.setCardBackgroundColor(bg);
                // A dot ball "0" is drawn as "•", and any other token is shown as given.
                holder.text.setText(recent.equals("0") ? "•" : recent);
            }
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * event and eventFg are the two chip cards colored with fg and bg in onBindViewHolder, and
         * spacer is the card shown for "|".
         */
        private class RecentViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            CardView event;
            CardView spacer;
            CardView eventFg;

            RecentViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.recent_text);
                event = (CardView) itemView.findViewById(R.id.recent_event);
                spacer = (CardView) itemView.findViewById(R.id.recent_spacer);
                eventFg = (CardView) itemView.findViewById(R.id.recent_event_fg);
            }
        }
    }
}
