/*
 * Holds the views of one flipper page: the league title, two team logos with win marks, and three
 * user slots. create inflates the page and the constructor looks up every view once. bind then
 * fills the page from a league, a match and three users with their points, in gold, silver, bronze
 * order.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.utils.Util;

import java.text.NumberFormat;

/**
 * Flipper page showing the gold, silver and bronze users of one league for one match.
 */
class FlipperHolderMatch extends RecyclerView.ViewHolder {

    TextView league;
    ImageView logo1;
    ImageView logo2;
    TextView win1;
    TextView win2;
    /**
     * Index 0 is gold, 1 silver and 2 bronze, the same order in which bind builds its users and
     * scores arrays.
     */
    ImageView[] images = new ImageView[3];
    TextView[] names = new TextView[3];
    TextView[] points = new TextView[3];

    /**
     * Private, so pages are made through create. Each findViewById runs once here instead of on
     * every bind.
     */
    private FlipperHolderMatch(View view) {
        super(view);
        league = view.findViewById(R.id.match_league);
        logo1 = view.findViewById(R.id.match_team1_logo);
        logo2 = view.findViewById(R.id.match_team2_logo);
        win1 = view.findViewById(R.id.match_team1_win);
        win2 = view.findViewById(R.id.match_team2_win);

        images[0] = view.findViewById(R.id.user_image_1);
        images[1] = view.findViewById(R.id.user_image_2);
        images[2] = view.findViewById(R.id.user_image_3);
        names[0] = view.findViewById(R.id.user_name_1);
        names[1] = view.findViewById(R.id.user_name_2);
        names[2] = view.findViewById(R.id.user_name_3);
        points[0] = view.findViewById(R.id.user_points_1);
        points[1] = view.findViewById(R.id.user_points_2);
        points[2] = view.findViewById(R.id.user_points_3);
    }

    /**
     * Inflates without attaching, because the pager adapter adds the page to the pager itself.
     */
    static FlipperHolderMatch create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_flipper_match, parent, false);
        return new FlipperHolderMatch(layout);
    }

    /**
     * The holder passed in must come from create, because it is cast. All three users must be
     * non-null, because every slot reads uri and name without a check.
     */
    static void bind(RecyclerView.ViewHolder baseHolder, League league, Match match, User winnerG,
                     User winnerS, User winnerB, int pointsG, int pointsS, int pointsB) {

        FlipperHolderMatch holder = (FlipperHolderMatch) baseHolder;
        Context context = holder.itemView.getContext();

        holder.league.setText(league.title);
        Team.loadImage(context, match.t1, holder.logo1);
        Team.loadImage(context, match.t2, holder.logo2);
        // The winner's mark shows on its side only; a no-result match marks neither.
        holder.win1.setVisibility(match.r_win.equals(match.t1) ? View.VISIBLE : View.INVISIBLE);
        holder.win2.setVisibility(match.r_win.equals(match.t2) ? View.VISIBLE : View.INVISIBLE);

        User[] users = {winnerG, winnerS, winnerB};
        int[] scores = {pointsG, pointsS, pointsB};
        // Uses the default locale's number format, which groups digits: 1234 points show as 1,234
        // in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        for (int i = 0; i < 3; i++) {
            User user = users[i];
            // A user with an empty image address gets the placeholder picture instead of an image
            // load.
            if (user.uri.length() > 0)
                Util.loadImage(context, holder.images[i], user.uri, true);
            else
                holder.images[i].setImageResource(R.mipmap.player_dummy);
            holder.names[i].setText(user.name);
            holder.points[i].setText(format.format(scores[i]));
        }
    }
}
