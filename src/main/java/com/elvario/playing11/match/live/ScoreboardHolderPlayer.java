/*
 * Renders one player's row in a live fantasy scoreboard list: create inflates the row layout and
 * caches its views, then bind fills them from a Scorecard. bind writes the points breakdown,
 * builds a line of colored achievement glyphs, builds a grouped dot counter from the playing,
 * captain and vice counts, and sets a click that opens the player's profile. Every view state is
 * set on each bind, so a recycled holder keeps no values from an earlier row.
 */
package com.elvario.playing11.match.live;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.main.player.PlayerProfileActivity;
import com.elvario.playing11.provider.PlayerProvider;

class ScoreboardHolderPlayer extends RecyclerView.ViewHolder {

    private TextView points;
    private TextView bat;
    private TextView ball;
    private TextView other;
    private TextView count;
    private View notout;
    private View card;
    private ImageView image;
    private TextView info;
    private TextView name;
    private FrameLayout background;

    private ScoreboardHolderPlayer(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.scoreboard_name);
        points = (TextView) itemView.findViewById(R.id.scoreboard_points);
        bat = (TextView) itemView.findViewById(R.id.scoreboard_batting);
        ball = (TextView) itemView.findViewById(R.id.scoreboard_bowling);
        other = (TextView) itemView.findViewById(R.id.scoreboard_extras);
        count = (TextView) itemView.findViewById(R.id.scoreboard_count);
        notout = itemView.findViewById(R.id.scoreboard_notout);
        card = itemView.findViewById(R.id.background_card);
        image = (ImageView) itemView.findViewById(R.id.scoreboard_image);
        info = (TextView) itemView.findViewById(R.id.scoreboard_info);
        background = (FrameLayout) itemView.findViewById(R.id.background);
    }

    public static ScoreboardHolderPlayer create(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_ml_player, viewGroup, false);
        return new ScoreboardHolderPlayer(v);
    }

    /**
     * The holder must come from create, because it is cast without a check. selected switches the
     * background, the text and most glyph colors to their highlighted values.
     */
    static void bind(RecyclerView.ViewHolder viewHolder, final Scorecard scorecard, boolean selected, int playing, int captain, int vice) {
        ScoreboardHolderPlayer holder = (ScoreboardHolderPlayer) viewHolder;

        holder.points.setText(String.valueOf(scorecard.points));
        // A missing batting, bowling or other section shows "•" in place of its points.
        holder.bat.setText(scorecard.batting != null ? String.valueOf(scorecard.batting.p) : "•");
        holder.ball.setText(scorecard.bowling != null ? String.valueOf(scorecard.bowling.p) : "•");
        holder.other.setText(scorecard.other != null ? String.valueOf(scorecard.other.p) : "•");

        Player player = PlayerProvider.getInstance().getPlayer(scorecard.key);
        final Context context = holder.itemView.getContext();

        player.loadImage(holder.itemView.getContext(), holder.image, false);

        // The marker is reset before the check, so a recycled row that showed it for an earlier
        // player hides it now.
        holder.notout.setVisibility(View.INVISIBLE);
        if (scorecard.batting != null && scorecard.batting.no)
            holder.notout.setVisibility(View.VISIBLE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // One glyph is drawn per full 50 runs, using integer division: 120 runs give two glyphs
        // and 49 runs give none.
        if (scorecard.batting != null && scorecard.batting.hasBatted && scorecard.batting.r >= 50) {
            sb.append(" ");
            int fifties = scorecard.batting.r / 50;
            for (int i = 0; i < fifties; i++) {
                sb.append("\u32bf", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.color_00 : R.color.color_12)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // This marker is shown only for a batsman who batted, is out and scored 0.
        if (scorecard.batting != null && scorecard.batting.hasBatted && !scorecard.batting.no && scorecard.batting.r == 0)
            sb.append(" \uD83E\uDD86", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // One Ⓦ is drawn per wicket, so 3 wickets give a leading space and three glyphs.
        if (scorecard.bowling != null && scorecard.bowling.w > 0) {
            sb.append(" ");
            for (int i = 0; i < scorecard.bowling.w; i++) {
                sb.append("Ⓦ", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.color_00 : R.color.color_03)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (scorecard.other != null && scorecard.other.catches > 0) {
            sb.append(" ");
            // The cast truncates catches, so 1.9 draws a single Ⓒ.
            for (int i = 0; i < (int) scorecard.other.catches; i++) {
                sb.append("Ⓒ", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.color_00 : R.color.color_06)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (scorecard.other != null && scorecard.other.runouts > 0) {
            sb.append(" ");
            // Adding 0.5 before truncating rounds runouts to the nearest whole count: 1.5 gives
            // two Ⓡ, while 0.4 gives none even though its leading space is still appended.
            for (int i = 0; i < (int) (scorecard.other.runouts + 0.5); i++) {
                sb.append("Ⓡ", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.color_00 : R.color.colorPrimary)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (scorecard.other != null && scorecard.other.mom)
            sb.append(" \uD83C\uDFC6", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.info.setText(sb);
        // The line is hidden when none of the rules above appended anything.
        holder.info.setVisibility(sb.toString().isEmpty() ? View.GONE : View.VISIBLE);
        holder.name.setText(scorecard.name);

        // The counter is built from playing gray dots, then one accent dot if captain is positive,
        // then vice dots with no color span. A space follows a dot whenever the text length before
        // that dot is 3 mod 4. At lengths 0, 1, 2 and 3 this gives four dots and a space, reaching
        // length 5. Lengths 5, 6 and 7 then give three dots and a space, so the groups run 4, 3, 3
        // and so on.
        SpannableStringBuilder dots = new SpannableStringBuilder("");
        for (int i = 0; i < playing; i++) {
            dots.append(dots.toString().length() % 4 == 3 ? "• " : "•", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_bg_700)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (captain > 0)
            dots.append(dots.toString().length() % 4 == 3 ? "• " : "•", new ForegroundColorSpan(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 0; i < vice; i++) {
            dots.append(dots.toString().length() % 4 == 3 ? "• " : "•");
        }
        holder.count.setText(dots);


        // The listener captures the item view's context, and the profile screen receives the
        // scorecard key under PLAYER_ID.
        holder.card.setOnClickListener(v -> {
            Intent intent = new Intent(context, PlayerProfileActivity.class);
            intent.putExtra("PLAYER_ID", scorecard.getKey());
            context.startActivity(intent);
        });

        // One text color covers the name and all four points fields, so the highlight applies to
        // all of them.
        int textColor = ContextCompat.getColor(context, selected ? R.color.color_00 : R.color.color_bg_400);

        holder.background.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.color_18 : R.color.color_00));
        holder.name.setTextColor(textColor);
        holder.ball.setTextColor(textColor);
        holder.bat.setTextColor(textColor);
        holder.other.setTextColor(textColor);
        holder.points.setTextColor(textColor);

    }
}
