/*
 * Shows, for a finished match, how often each player was picked across all users' selections as a
 * share of all picks, with the current user's own pair on top. The adapter observes
 * SelectionProvider and, when the match has one, LiveScoreProvider; every notification recounts
 * picks, sorts players by count and resets the header counters. Positions split at numHeaderItems:
 * an optional "your players" row at position 0, then a "Players" title, then one row per picked
 * player read from itemList at position minus numHeaderItems. Playing XIs from the score provider
 * decide whether the user's two players are shown in grayscale.
 */
package com.elvario.playing11.match.previous;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PM_GlobalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

	private Context context;

    private Match match;

    /**
     * Total picks, two per selection; the denominator of every percentage.
     */
    private int numSelections = 0;
    /**
     * Rows before the player rows: one for the title when any selection exists, plus one for each
     * selection whose key equals the user key.
     */
    private int numHeaderItems = 0;
    private Selection mySelection = null;
    /**
     * Scorecards used as pairs of player id (key) and pick count (points), sorted by count, most
     * picked first.
     */
    private List<Scorecard> itemList;
    private LiveScoreProvider scoreProvider;

    public PM_GlobalRecyclerAdapter(Context context, Match match) {

		this.match = match;
		this.context = context;
        itemList = new ArrayList<>();
        SelectionProvider.getInstance().addObserver(this);
        // null when the match has no score URL
        scoreProvider = LiveScoreProvider.getInstance(match);
        if (scoreProvider != null)
            scoreProvider.addObserver(this);
    }

	@Override
	public void update(Observable observable, Object o) {

        String key = Util.getUserKey(context);
        Map<String, Integer> pickCounts = new HashMap<String, Integer>();

        List<Selection> list = SelectionProvider.getInstance().getSelections(match);

        mySelection = null;
        numHeaderItems = 0;
        numSelections = 0;

        for (Selection s : list) {
            int picks1 = (pickCounts.containsKey(s.pid1)) ? pickCounts.get(s.pid1) : 0;
            int picks2 = (pickCounts.containsKey(s.pid2)) ? pickCounts.get(s.pid2) : 0;
            picks1++;
            picks2++;
            pickCounts.put(s.pid1, picks1);
            pickCounts.put(s.pid2, picks2);
            numSelections += 2;

            if (key.equals(s.getKey())) {
                mySelection = s;
                numHeaderItems++;
            }
        }

        itemList.clear();

        // With no selections no title or player rows are added, so getItemCount returns zero and
        // only notifyDataSetChanged runs.
        if (list.size() > 0) {
            numHeaderItems++;
            for (Map.Entry<String, Integer> e : pickCounts.entrySet()) {
                Scorecard s = new Scorecard();
                s.setKey(e.getKey());
                s.points = e.getValue();
                itemList.add(s);
            }
            // Descending by count; players with equal counts keep HashMap iteration order, which
            // is unspecified, so their order may differ between updates.
            Collections.sort(itemList, (a1, a2) -> (a1.points < a2.points) ? 1 : (a1.points > a2.points) ? -1 : 0);
        }

        notifyDataSetChanged();
    }

    /**
     * Instance constants, returned by getItemViewType and matched in both create and bind.
     */
    private final int VIEW_TYPE_SELECTED = 0;
    private final int VIEW_TYPE_TITLE = 1;
    private final int VIEW_TYPE_PLAYERS = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {

            case VIEW_TYPE_SELECTED:
                return new SelectedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mp_selected_mini, parent, false));

            case VIEW_TYPE_TITLE:
                return TitleHolder.create(context, parent);

            case VIEW_TYPE_PLAYERS:
                return new PlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mp_players, parent, false));

            default:
                break;
        }

        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_SELECTED:
                SelectedViewHolder sholder = (SelectedViewHolder) holder;

                sholder.name.setText("Your Players");
                // mySelection is non-null here: this view type is chosen only when numHeaderItems
                // is 2, which needs the title plus exactly one selection with the user's key.
                sholder.time.setText(DateUtil.getFormattedDateTime(mySelection.ts));

                PlayerProvider playerProvider = PlayerProvider.getInstance();
                Player p1 =playerProvider.getPlayer(mySelection.pid1);
                Player p2 = playerProvider.getPlayer(mySelection.pid2);

                sholder.player1.setText(p1.getDisplayName());
                sholder.player2.setText(p2.getDisplayName());
                p1.loadImage(context, sholder.pImage1, false);
                p2.loadImage(context, sholder.pImage2, false);

                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns the image into grayscale, used to mark a picked player who is
                // not in either playing XI.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                // The filter is cleared first because the holder may be reused. Grayscale is
                // applied again only when both XIs are known (never without a score URL).
                sholder.pImage1.clearColorFilter();
                sholder.pImage2.clearColorFilter();
                List<String> t1XI = scoreProvider != null ? scoreProvider.getPlayingXI(match.t1) : null;
                List<String> t2XI = scoreProvider != null ? scoreProvider.getPlayingXI(match.t2) : null;
                if (t1XI != null && t2XI != null) {
                    // A player counts as playing if either team's XI lists them.
                    boolean p1in = t1XI.contains(mySelection.pid1) || t2XI.contains(mySelection.pid1);
                    boolean p2in = t1XI.contains(mySelection.pid2) || t2XI.contains(mySelection.pid2);
                    if (!p1in) {
                        sholder.pImage1.setColorFilter(filter);
                    }
                    if (!p2in) {
                        sholder.pImage2.setColorFilter(filter);
                    }
                }

                break;
            case VIEW_TYPE_TITLE:
                TitleHolder.bind(holder, "Players");
                break;
            case VIEW_TYPE_PLAYERS:
                PlayerViewHolder pholder  = (PlayerViewHolder) holder;

                // Skips the header rows; with two headers, position 2 maps to itemList[0], the
                // most-picked player.
                Scorecard score = itemList.get(position - numHeaderItems);
                Player player = PlayerProvider.getInstance().getPlayer(score.getKey());

                pholder.name.setText(player.getDisplayName());
                // t1 is checked first; if neither team lists the player, tm keeps whatever value
                // the player object already held.
                Team t1 = TeamProvider.getInstance().getTeam(match.t1);
                if (t1 != null && t1.pids.contains(player.getKey())) {
                    player.tm = t1.getKey();
                } else {
                    Team t2 = TeamProvider.getInstance().getTeam(match.t2);
                    if (t2 != null && t2.pids.contains(player.getKey())) {
                        player.tm = t2.getKey();
                    }
                }
                Team.loadImage(context, player.tm, pholder.team);
                // Guarded so zero picks gives 0 instead of a division by zero; e.g. 3 of 8 picks
                // gives 37.50. The format uses the default locale, so the decimal separator can
                // differ by device.
                float per = (numSelections > 0) ? (score.points/(float) numSelections) * 100 : 0;
                String perString = String.format("%.02f", per);
                pholder.points.setText(perString + "%");
                break;
            default:
                break;
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the user's row only when there are two headers; other header positions get
        // the title, and all later positions are player rows.
        return (position < numHeaderItems) ? (position == 0 && numHeaderItems == 2) ? VIEW_TYPE_SELECTED : VIEW_TYPE_TITLE : VIEW_TYPE_PLAYERS;
    }

    @Override
    public int getItemCount() {
        return itemList.size() + numHeaderItems;
    }

    /**
     * Views of the user's own row: label, selection time, and the name and photo of both picked
     * players.
     */
    private class SelectedViewHolder extends RecyclerView.ViewHolder {

        TextView name, time, player1, player2;
        ImageView pImage1, pImage2;


        SelectedViewHolder(@NonNull View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.selected_time);
            name = itemView.findViewById(R.id.selected_user_name);
            player1 = itemView.findViewById(R.id.selected_player1);
            player2 = itemView.findViewById(R.id.selected_player2);
            pImage1 = itemView.findViewById(R.id.selected_player1_image);
            pImage2 = itemView.findViewById(R.id.selected_player2_image);


        }
    }

    /**
     * Views of one player row: team logo, name and pick percentage.
     */
    private class PlayerViewHolder extends RecyclerView.ViewHolder {

        ImageView team;
        TextView name, points;

        PlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            team = itemView.findViewById(R.id.player_team);
            name = itemView.findViewById(R.id.player_name);
            points = itemView.findViewById(R.id.player_percentage);
        }
    }
}
