/*
 * Shows one row per Scorecard of a past match and joins each row with player details, team
 * membership and the user's own selection at bind time. The constructor opens three subscriptions:
 * a ScoreProvider that calls back onScoreChange, an observer on the PlayerProvider singleton, and
 * a selection listener. All three lead to onScoreChange, which swaps in the list and redraws every
 * row, so rows fill in as each source arrives. A tap on a row toggles a single expanded detail
 * panel, and release must be called to end the subscriptions the constructor opened.
 */
package com.elvario.playing11.match.previous;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.MySelectionProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.ScoreProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class PM_ResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ScoreProvider.OnScoreChangeListener {

    private Context context;
    /**
     * Integer.MAX_VALUE stands for no expanded row, because it never equals a bound position.
     * onBindViewHolder compares it with each position to decide whether to show the detail panel.
     */
    private int expandedPosition = Integer.MAX_VALUE;
    /**
     * Starts empty so getItemCount returns 0 until the first score callback. After that,
     * onScoreChange replaces the reference with the list the caller passes in.
     */
    private List<Scorecard> itemList;
    private Match match;
    /**
     * Stays null until the selection callback fires, and while it is null no row is highlighted.
     */
    private Selection mySelection;
    private ScoreProvider scoreProvider;
    /**
     * Ignores both observer arguments and re-delivers the current list, which rebinds rows that
     * were first bound before their Player was loaded.
     */
    private Observer playerObserver = (o, a) -> onScoreChange(itemList);
    /**
     * Kept so release can hand the same listener back for removal.
     */
    private ValueEventListener selectionListener;

    public PM_ResultRecyclerAdapter(Context context, Match match) {
        super();
        this.context = context;
        this.match = match;
        this.itemList = new ArrayList<>();
        // Passing this registers the adapter as the score listener, and the provider is kept so
        // release can call remove on it.
        scoreProvider = new ScoreProvider(match, this);
        // Rows show the players' names, which arrive later than the scorecards.
        PlayerProvider.getInstance().addObserver(playerObserver);
        // Stores the selection, then rebinds every row so the highlight colours follow the new
        // selection.
        selectionListener = MySelectionProvider.requestMySelection(context, match.getKey(), selection -> {
            this.mySelection = selection;
            onScoreChange(itemList);
        });
    }

    /**
     * Ends the three subscriptions; the results tab calls it when its view is destroyed.
     */
    public void release() {
        scoreProvider.remove();
        PlayerProvider.getInstance().deleteObserver(playerObserver);
        // Uses the same context, match key and listener that were used to register in the
        // constructor.
        MySelectionProvider.removeMySelection(context, match.getKey(), selectionListener);
    }

    @Override
    public void onScoreChange(List<Scorecard> scorecards) {
        // The list is always replaced, and the view is told at once, even in the background.
        this.itemList = scorecards;
        // Every row is rebound, and expandedPosition is kept as an index. If the new list is in a
        // different order, the expanded panel stays at the same position rather than with the same
        // player.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayerViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mp_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates PlayerViewHolder, so this cast holds.
        final PlayerViewHolder vh = (PlayerViewHolder) holder;
        final Scorecard item = itemList.get(position);

        // When the player is not loaded yet, nothing in the holder is touched, so it keeps what it
        // last showed until playerObserver triggers a rebind.
        Player player = PlayerProvider.getInstance().getPlayer(item.getKey());
        boolean shouldExpand = position == expandedPosition;

        if (player != null) {

            // Checks t1 first, then t2, and writes the result into the Player object held by the
            // provider. If neither team is loaded or neither lists the player, tm keeps whatever
            // value it had before.
            Team t1 = TeamProvider.getInstance().getTeam(match.t1);
            if (t1 != null && t1.pids.contains(player.getKey())) {
                player.tm = t1.getKey();
            } else {
                Team t2 = TeamProvider.getInstance().getTeam(match.t2);
                if (t2 != null && t2.pids.contains(player.getKey())) {
                    player.tm = t2.getKey();
                }
            }

            // Medals rely on the list order the provider delivers: position 0 is gold, 1 is silver
            // and 2 is bronze. For example, position 1 with 40 points shows silver, while position
            // 1 with 0 points hides the badge. INVISIBLE keeps the badge's space so names stay
            // aligned.
            if (position < 3 && item.points > 0) {
                int[] badges = {R.drawable.ic_medal_gold, R.drawable.ic_medal_silver, R.drawable.ic_medal_bronze};
                vh.badge.setImageResource(badges[position]);
                vh.badge.setVisibility(View.VISIBLE);
            } else {
                vh.badge.setVisibility(View.INVISIBLE);
            }

            vh.name.setText(player.getDisplayName());
            Team.loadImage(context, player.tm, vh.team);
            // "%4d" pads to a width of four, so 57 becomes "  57".
            vh.points.setText(String.format("%4d", item.points));

            // Each of the three sections is hidden with GONE when its block is null, so the row
            // collapses around the sections that are missing.
            if (item.batting != null) {
                vh.batting.setVisibility(View.VISIBLE);
                vh.bt_p.setText(String.format("%d", item.batting.p));
                vh.bt_r.setText(String.format("%d", item.batting.r));
                vh.bt_b.setText(String.format("%d", item.batting.b));
                // Two decimals, so 133.333 becomes "133.33".
                vh.bt_sr.setText(String.format("%.02f", item.batting.sr));
                vh.bt_4s.setText(String.format("%d", item.batting.r4));
                vh.bt_6s.setText(String.format("%d", item.batting.r6));
                vh.bt_no.setText(item.batting.no ? "Not Out" : "Out");
            } else {
                vh.batting.setVisibility(View.GONE);
            }

            if (item.bowling != null) {
                vh.bowling.setVisibility(View.VISIBLE);
                vh.bl_p.setText(String.format("%d", item.bowling.p));
                vh.bl_o.setText(String.format("%.01f", item.bowling.o));
                vh.bl_ec.setText(String.format("%.02f", item.bowling.e));
                vh.bl_m.setText(String.format("%d", item.bowling.m));
                vh.bl_r.setText(String.format("%d", item.bowling.r));
                vh.bl_w.setText(String.format("%d", item.bowling.w));
                vh.bl_0s.setText(String.format("%d", item.bowling.r0));
                vh.bl_4s.setText(String.format("%d", item.bowling.r4));
                vh.bl_6s.setText(String.format("%d", item.bowling.r6));
                // The extras cell shows the sum of wb and nb, so 2 and 1 display as "3".
                vh.bl_e.setText(String.format("%d", item.bowling.wb + item.bowling.nb));
            } else {
                vh.bowling.setVisibility(View.GONE);
            }

            if (item.other != null) {
                vh.fielding.setVisibility(View.VISIBLE);
                vh.ot_p.setText(String.format("%d", item.other.p));
                // catches and runouts are floating-point values, and "%.0f" prints them rounded to
                // whole numbers.
                vh.ot_c.setText(String.format("%.0f", item.other.catches));
                vh.ot_ro.setText(String.format("%.0f", item.other.runouts));
                // Replaces the plain name set earlier with the name plus a symbol coloured in the
                // accent colour. Rows where mom is false keep the plain text set above, so a
                // recycled holder never carries the symbol over.
                if (item.other.mom) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(player.getDisplayName());
                    spannable.append(" \uD83C\uDFC6", new ForegroundColorSpan(ContextCompat.getColor(vh.itemView.getContext(), R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.name.setText(spannable);
                }
            } else {
                vh.fielding.setVisibility(View.GONE);
            }

            player.loadImage(context, vh.dp, false);

            // Only the row whose position equals expandedPosition shows the detail card.
            vh.expand.setVisibility(shouldExpand ? View.VISIBLE : View.GONE);

            // Rows for players in the user's selection swap their card background and text
            // colours, and every other row gets the default pair.
            final boolean inMySelection = mySelection != null && mySelection.hasPlayer(player.getKey());

            vh.background.setCardBackgroundColor(ContextCompat.getColor(context, inMySelection ? R.color.color_18 : R.color.color_00));
            int textColor = ContextCompat.getColor(context, inMySelection ? R.color.color_00 : R.color.color_bg_400);
            vh.name.setTextColor(textColor);
            vh.points.setTextColor(textColor);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Declared as an inner class so the click listener can read and write the adapter's
     * expandedPosition and call notifyItemChanged.
     */
    private class PlayerViewHolder extends RecyclerView.ViewHolder {

        ImageView badge;
        ImageView team;
        TextView name;
        TextView points;
        CardView expand;
        View batting;
        TextView bt_p;
        TextView bt_r;
        TextView bt_b;
        TextView bt_sr;
        TextView bt_4s;
        TextView bt_6s;
        TextView bt_no;
        View bowling;
        TextView bl_p;
        TextView bl_o;
        TextView bl_m;
        TextView bl_r;
        TextView bl_ec;
        TextView bl_w;
        TextView bl_0s;
        TextView bl_4s;
        TextView bl_6s;
        TextView bl_e;
        View fielding;
        TextView ot_p;
        TextView ot_ro;
        TextView ot_c;

        ImageView dp;
        CardView background;

        PlayerViewHolder(View itemView) {
            super(itemView);
            badge = itemView.findViewById(R.id.result_badge);
            team = itemView.findViewById(R.id.result_team);
            name = itemView.findViewById(R.id.result_name);
            points = itemView.findViewById(R.id.result_points);
            expand = itemView.findViewById(R.id.result_expand);

            batting = itemView.findViewById(R.id.result_batting);
            bt_p = itemView.findViewById(R.id.result_bat_points);
            bt_r = itemView.findViewById(R.id.result_bat_runs);
            bt_b = itemView.findViewById(R.id.result_bat_balls);
            bt_sr = itemView.findViewById(R.id.result_bat_sr);
            bt_4s = itemView.findViewById(R.id.result_bat_4s);
            bt_6s = itemView.findViewById(R.id.result_bat_6s);
            bt_no = itemView.findViewById(R.id.result_bat_no);

            bowling = itemView.findViewById(R.id.result_bowling);
            bl_p = itemView.findViewById(R.id.result_ball_points);
            bl_o = itemView.findViewById(R.id.result_ball_overs);
            bl_m = itemView.findViewById(R.id.result_ball_maiden);
            bl_r = itemView.findViewById(R.id.result_ball_runs);
            bl_ec = itemView.findViewById(R.id.result_ball_econ);
            bl_w = itemView.findViewById(R.id.result_ball_wickets);
            bl_0s = itemView.findViewById(R.id.result_ball_0s);
            bl_4s = itemView.findViewById(R.id.result_ball_4s);
            bl_6s = itemView.findViewById(R.id.result_ball_6s);
            bl_e = itemView.findViewById(R.id.result_ball_extras);

            fielding = itemView.findViewById(R.id.result_fielding);
            ot_p = itemView.findViewById(R.id.result_oth_points);
            ot_ro = itemView.findViewById(R.id.result_oth_ro);
            ot_c = itemView.findViewById(R.id.result_oth_catches);

            dp = itemView.findViewById(R.id.result_player_image);
            background = itemView.findViewById(R.id.background);

            // A tap on the expanded row collapses it, and a tap on any other row rebinds the old
            // and new rows and records the new one. For example, with row 2 expanded, tapping row
            // 5 notifies rows 2 and 5 and sets expandedPosition to 5; tapping row 5 again notifies
            // row 5 and resets it to MAX_VALUE. The rebinds run after the listener returns, so
            // they see the updated value.
            itemView.setOnClickListener(v -> {
                if (expandedPosition == getAbsoluteAdapterPosition()) {
                    notifyItemChanged(expandedPosition);
                    expandedPosition = Integer.MAX_VALUE;
                } else {
                    notifyItemChanged(expandedPosition);
                    notifyItemChanged(getAbsoluteAdapterPosition());
                    expandedPosition = getAbsoluteAdapterPosition();
                }
            });
        }
    }
}
