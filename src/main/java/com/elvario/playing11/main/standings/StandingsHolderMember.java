/*
 * Fills one standings row of a RecyclerView, either a ranked member or, when given no standing, a
 * break row that stands for skipped positions. create inflates the row layout and caches its views
 * in the holder, and bind then fills them from the Standing built by
 * StandingsRecyclerAdapter.update and the adapter position. bind reads the signed-in user's key,
 * that user's follow list and the remote config series to choose colors, the follow badge, whether
 * the avatar loads and whether a tap opens the head-to-head screen. It compares lastPos with
 * position to show a rank-change arrow.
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
import com.elvario.playing11.bean.User;
import com.elvario.playing11.extra.h2h.H2HActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.text.NumberFormat;

public class StandingsHolderMember extends RecyclerView.ViewHolder {




    /**
     * Looked up once in the constructor, so each bind only sets their content and visibility.
     */
    CardView bg, bgImg;
    TextView name, tag, rank, points, scoreUp;
    ImageView follow, arrow, image, change;
    View view, up;



    private StandingsHolderMember(View itemView) {
        super(itemView);

        bg = itemView.findViewById(R.id.member_background);
        view = itemView.findViewById(R.id.member_view);
        image = itemView.findViewById(R.id.member_image);
        rank = itemView.findViewById(R.id.member_rank);
        name = itemView.findViewById(R.id.member_name);
        tag = itemView.findViewById(R.id.member_tag);
        points = itemView.findViewById(R.id.member_score);
        scoreUp = itemView.findViewById(R.id.member_score_up);
        arrow = itemView.findViewById(R.id.member_up_arrow);
        up = itemView.findViewById(R.id.member_up);
        follow = itemView.findViewById(R.id.member_follow);
        bgImg = itemView.findViewById(R.id.member_image_card);
        change = itemView.findViewById(R.id.member_pos_change);

    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches it itself;
     * with a private constructor this is the way to build the holder.
     */
    public static StandingsHolderMember create(Context context, @NonNull ViewGroup parent) {

        return new StandingsHolderMember(
                LayoutInflater.from(context).inflate(R.layout.item_standings_member,
                        parent, false));
    }

    /**
     * Casts the generic holder, so it must come from create. A null standing draws a break row.
     * Position only picks the stripe shade, so rows alternate by adapter position, with the header
     * row counted.
     */
    public static void bind(RecyclerView.ViewHolder viewHolder, StandingsRecyclerAdapter.Standing standing, int position) {

        StandingsHolderMember holder = (StandingsHolderMember) viewHolder;

        final Context context = holder.itemView.getContext();

        if (standing != null) {

            holder.points.setVisibility(View.VISIBLE);
            holder.scoreUp.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.rank.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            // Clears any tint, such as the one the break branch applies, so the avatar shows in
            // its own colors.
            holder.image.setImageTintList(null);
            // The gap is hidden when it is zero or less (tied with or above the row before) and at
            // Integer.MAX_VALUE, which the adapter produces for a first row scoring 0; e.g. 150
            // above and 120 here gives 30, shown.
            holder.up.setVisibility(standing.scoreUp > 0 && standing.scoreUp < Integer.MAX_VALUE ? View.VISIBLE : View.GONE);

            NumberFormat numberFormat = NumberFormat.getInstance();

            holder.points.setText(numberFormat.format(standing.score));
            holder.scoreUp.setText(String.valueOf(standing.scoreUp));
            // A row with no points shows "#" instead of a rank, as for members of a league that
            // has no scorecards yet, who all carry position 0.
            holder.rank.setText(standing.score > 0 ? String.valueOf(standing.rank) : "#");
            holder.name.setText(standing.user.name);
            holder.tag.setText(standing.user.tag);

            holder.tag.setVisibility(standing.user.tag != null && standing.user.tag.length() > 0 ? View.VISIBLE : View.GONE);
            // The signed-in user's own row gets color_bg_000 text and the color_18 background
            // instead of the stripe; other rows use color_bg_600 text.
            boolean mine = standing.user.key().equals(Util.getUserKey(context));
            int textColor = mine ? R.color.color_bg_000 : R.color.color_bg_600;
            holder.rank.setTextColor(ContextCompat.getColor(context, textColor));
            holder.name.setTextColor(ContextCompat.getColor(context, textColor));
            holder.tag.setTextColor(ContextCompat.getColor(context, textColor));
            holder.points.setTextColor(ContextCompat.getColor(context, textColor));
            holder.scoreUp.setTextColor(ContextCompat.getColor(context, textColor));
            holder.arrow.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, textColor)));

            int bgColor = position % 2 == 0 ? R.color.color_bg_050 : R.color.color_bg_000;
            if (mine) bgColor = R.color.color_18;

            holder.bg.setCardBackgroundColor(ContextCompat.getColor(context, bgColor));
            holder.bgImg.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_300));

            // The follow badge shows when the signed-in user's Follows map contains this row's
            // user key.
            User user = UserProvider.getInstance().getUser(Util.getUserKey(context));
            boolean following = user.Follows.containsKey(standing.user.key());
            holder.follow.setVisibility(following ? View.VISIBLE : View.GONE);

            // The avatar is loaded only for leagues other than the one keyed by the current
            // series.
            if (!standing.leagueKey.equals(RemoteConfig.getInstance().series())) {
                Util.loadImage(holder.itemView.getContext(), holder.image, standing.user.uri, true);
            }

            League league = LeagueProvider.getInstance().getLeague(standing.leagueKey);
            // The own row and rows of leagues outside the current series are disabled, and a
            // disabled view does not pass touch clicks to the listener set below.
            if (standing.user.key().equals(Util.getUserKey(context)) ||
                    !league.series.equals(RemoteConfig.getInstance().series())) {
                holder.view.setEnabled(false);
            } else {
                holder.view.setEnabled(true);
            }

            // The arrow stays hidden unless movement is known, and lastPos 0 means no earlier
            // position. A larger position number is a drop: lastPos 3 now 5 gives the down arrow
            // in color_01, lastPos 5 now 3 the up arrow in color_09. Global rows carry lastPos
            // equal to position, so they never show one.
            holder.change.setVisibility(View.GONE);
            if (standing.lastPos > 0) {
                if (standing.lastPos < standing.position) {
                    holder.change.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                    holder.change.setColorFilter(ContextCompat.getColor(context, R.color.color_01));
                    holder.change.setVisibility(View.VISIBLE);
                } else if (standing.lastPos > standing.position) {
                    holder.change.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                    holder.change.setColorFilter(ContextCompat.getColor(context, R.color.color_09));
                    holder.change.setVisibility(View.VISIBLE);
                }
            }

            // Opens the head-to-head screen for this row's user within its league.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, H2HActivity.class);
                    intent.putExtra("USER_ID", standing.user.key());
                    intent.putExtra("LEAGUE_ID", standing.leagueKey);
                    context.startActivity(intent);
                }
            });

        } else {

            // Break row: text becomes INVISIBLE rather than GONE so the row keeps its height, and
            // a vertical dots icon tinted color_bg_300 takes the avatar's place on a transparent
            // card.
            holder.up.setVisibility(View.GONE);
            holder.points.setVisibility(View.INVISIBLE);
            holder.scoreUp.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.rank.setVisibility(View.INVISIBLE);
            holder.tag.setVisibility(View.GONE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.drawable.ic_more_vert_black_24dp);
            holder.image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_bg_300)));

            int bgColor = position % 2 == 0 ? R.color.color_bg_050 : R.color.color_bg_000;

            holder.bg.setCardBackgroundColor(ContextCompat.getColor(context, bgColor));
            holder.bgImg.setCardBackgroundColor(Color.TRANSPARENT);

        }

    }

}
