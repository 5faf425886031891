package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.main.standings.StandingsActivity;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Util;

import java.text.NumberFormat;

/**
 * Flipper page showing a league's current top three. Tapping the page opens the league's
 * standings.
 */
class FlipperHolderLeader {

    /**
     * Parallel arrays: index i holds the views of rank i + 1, index 0 being the leader.
     */
    private static final int[] LAYOUTS = {R.id.user_layout_1, R.id.user_layout_2, R.id.user_layout_3};
    private static final int[] IMAGES = {R.id.user_image_1, R.id.user_image_2, R.id.user_image_3};
    private static final int[] NAMES = {R.id.user_name_1, R.id.user_name_2, R.id.user_name_3};
    private static final int[] POINTS = {R.id.user_points_1, R.id.user_points_2, R.id.user_points_3};

    /**
     * Only the static create() is used, so no instance is made.
     */
    private FlipperHolderLeader() {
    }

    /**
     * Inflates without attaching, because the pager adapter adds the page to the pager itself.
     */
    static View create(Context context, ViewGroup parent, League league) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_flipper_leader, parent, false);

        TextView title = layout.findViewById(R.id.leader_league);
        title.setText(league.title);

        // Device-locale formatting, e.g. 12345 as "12,345" in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        for (int i = 0; i < 3; i++) {
            // The points map is keyed by the rank padded to eight digits, "00000001" for the
            // leader. A league with fewer than three ranked members hides the empty places.
            Scorecard score = league.points.get(String.format("%08d", i + 1));
            if (score == null) {
                // INVISIBLE rather than GONE keeps the remaining places in their positions.
                layout.findViewById(LAYOUTS[i]).setVisibility(View.INVISIBLE);
                continue;
            }
            // Here the scorecard key is the user key (see Scorecard), so the picture and name come
            // from UserProvider.
            User user = UserProvider.getInstance().getUser(score.getKey());
            ImageView image = layout.findViewById(IMAGES[i]);
            // An empty uri shows the placeholder image instead.
            if (user.uri.length() > 0)
                Util.loadImage(context, image, user.uri, true);
            else
                image.setImageResource(R.mipmap.player_dummy);
            ((TextView) layout.findViewById(NAMES[i])).setText(user.name);
            ((TextView) layout.findViewById(POINTS[i])).setText(format.format(score.points));
        }

        layout.setOnClickListener(v -> {
            Intent intent = new Intent(context, StandingsActivity.class);
            // Only the key is passed; the standings screen reads it as LEAGUE_ID.
            intent.putExtra("LEAGUE_ID", league.getKey());
            context.startActivity(intent);
        });
        return layout;
    }
}
