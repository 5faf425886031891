/*
 * Feeds a RecyclerView of player statistics: setStats turns a list of Stat rows into typed
 * ListItems, with a header row, the first stat as a highlighted leader row and the rest as ranked
 * player rows. onCreateViewHolder and onBindViewHolder dispatch on each item's view type to three
 * inner holders. The holders look up player names and team colours in the PlayerProvider and
 * TeamProvider singletons at bind time, so the adapter observes PlayerProvider and rebinds every
 * row when it changes. Tapping a leader or player card opens that player's profile.
 */
package com.elvario.playing11.main.player;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PlayerStatsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Used to inflate rows, resolve colours, load player images and start the profile screen.
     */
    private Context context;
    /**
     * Flat row list in display order; an item's index is its adapter position, which
     * PlayerStatHolder also shows as the rank.
     */
    private List<ListItem> itemList;

    /**
     * Registers with PlayerProvider at once, so the list starts empty and rows come only through
     * setStats.
     */
    public PlayerStatsRecyclerAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();
        PlayerProvider.getInstance().addObserver(this);
    }

    /**
     * Replaces all rows. With statList [A, B, C] the result is the header, A as leader, then B and
     * C as player rows: four items at positions 0 to 3. An empty statList leaves no rows at all,
     * not even the header.
     */
    public void setStats(List<PlayerStatsActivity.Stat> statList, PlayerStatsActivity.Stat header) {
        itemList.clear();
        boolean first = true;
        for (PlayerStatsActivity.Stat stat: statList) {
            if (first) {
                // header row (124), then the first stat as the leader row (125)
                itemList.add(new ListItem(header, ListItem.TYPE_PLAYER_STAT_HEADER));
                itemList.add(new ListItem(stat, ListItem.TYPE_PLAYER_STAT_LEADER));
                first = false;
            } else {
                itemList.add(new ListItem(stat, ListItem.TYPE_PLAYER_STAT_PLAYER));
            }
        }
        // Full refresh, since the row count and row types may change completely.
        notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object o) {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own holder class, and onBindViewHolder casts the holder by
        // the same type, so both switches must stay in step.
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_PLAYER_STAT_HEADER:
                return new HeaderStatHolder(LayoutInflater.from(context).inflate(R.layout.item_stat_header, parent, false));
            case ListItem.TYPE_PLAYER_STAT_LEADER:
                return new LeaderStatHolder(LayoutInflater.from(context).inflate(R.layout.item_stat_leader, parent, false));
            case ListItem.TYPE_PLAYER_STAT_PLAYER:
                return new PlayerStatHolder(LayoutInflater.from(context).inflate(R.layout.item_stat_player, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast of object must match what was stored for that type: Stat for the three stat
        // rows, Integer for spacers and String for titles.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_SPACER:
                SpacerHolder.bind(holder, (Integer) itemList.get(position).object);
                break;
            case ListItem.TYPE_TITLE:
                TitleHolder.bind(holder, (String) itemList.get(position).object);
                break;
            case ListItem.TYPE_PLAYER_STAT_HEADER:
                ((HeaderStatHolder) holder).bind((PlayerStatsActivity.Stat) itemList.get(position).object);
                break;
            case ListItem.TYPE_PLAYER_STAT_LEADER:
                ((LeaderStatHolder) holder).bind((PlayerStatsActivity.Stat) itemList.get(position).object);
                break;
            case ListItem.TYPE_PLAYER_STAT_PLAYER:
                ((PlayerStatHolder) holder).bind((PlayerStatsActivity.Stat)itemList.get(position).object);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each ListItem drives both holder creation and binding.
        return itemList.get(position).viewType;
    }

    /**
     * Column captions row, bound with the header Stat given to setStats.
     */
    private class HeaderStatHolder extends RecyclerView.ViewHolder {
        TextView s1, s2;

        HeaderStatHolder(View view) {
            super(view);
            s1 = view.findViewById(R.id.stat_stat1);
            s2 = view.findViewById(R.id.stat_stat2);
        }

        /**
         * A null header leaves both captions empty instead of failing.
         */
        public void bind(PlayerStatsActivity.Stat stat) {
            s1.setText(stat != null ? stat.v1 : "");
            s2.setText(stat != null ? stat.v2 : "");
        }
    }

    /**
     * Ordinary ranked row for every stat after the first.
     */
    private class PlayerStatHolder extends RecyclerView.ViewHolder {
        View background, card;
        TextView pos, fn, ln, team, matches, s1, s2;

        PlayerStatHolder(View view) {
            super(view);
            background = view.findViewById(R.id.background);
            pos = view.findViewById(R.id.stat_pos);
            fn = view.findViewById(R.id.stat_player_fn);
            ln = view.findViewById(R.id.stat_player_ln);
            team = view.findViewById(R.id.stat_player_team);
            matches = view.findViewById(R.id.stat_matches);
            s1 = view.findViewById(R.id.stat_stat1);
            s2 = view.findViewById(R.id.stat_stat2);
            card = view.findViewById(R.id.player_card);
        }

        public void bind(PlayerStatsActivity.Stat stat) {
            // The rank is the adapter position itself. The header sits at 0 and the leader at 1,
            // so the first plain player row is at position 2 and shows rank 2. Even positions get
            // the shaded colour and odd ones the plain one, so positions 2, 3 and 4 come out
            // shaded, plain and shaded.
            int position = getAbsoluteAdapterPosition();
            background.setBackgroundColor(ContextCompat.getColor(context, (position % 2 == 0) ? R.color.color_bg_050 : R.color.color_00));
            pos.setText(String.valueOf(position));
            // The Stat holds only the player key; first and last names come from the provider on
            // each bind.
            Player player = PlayerProvider.getInstance().getPlayer(stat.player);
            fn.setText(player.fn);
            ln.setText(player.ln);
            // The team label is tinted with that team's colour from TeamProvider.
            team.setTextColor(TeamProvider.getInstance().getColor(stat.team));
            team.setText(stat.team);
            matches.setText(String.valueOf(stat.matches));
            s1.setText(stat.v1);
            s2.setText(stat.v2);
            // The lambda captures this bind's Stat, so a recycled holder opens the player it
            // currently shows.
            card.setOnClickListener(view -> openPlayer(stat));
        }
    }

    /**
     * Top row for the first stat: its background takes the team's colour, and the player's image
     * is loaded into it.
     */
    private class LeaderStatHolder extends RecyclerView.ViewHolder {
        View background, card;
        ImageView image;
        TextView fn, ln, team, matches, s1, s2;

        LeaderStatHolder(View view) {
            super(view);
            background = view.findViewById(R.id.background);
            image = view.findViewById(R.id.stat_player_image);
            fn = view.findViewById(R.id.stat_player_fn);
            ln = view.findViewById(R.id.stat_player_ln);
            team = view.findViewById(R.id.stat_player_team);
            matches = view.findViewById(R.id.stat_matches);
            s1 = view.findViewById(R.id.stat_stat1);
            s2 = view.findViewById(R.id.stat_stat2);
            card = view.findViewById(R.id.player_card);
        }

        public void bind(PlayerStatsActivity.Stat stat) {
            Player player = PlayerProvider.getInstance().getPlayer(stat.player);
            background.setBackgroundColor(TeamProvider.getInstance().getTeam(stat.team).getColor());
            player.loadImage(context, image, false);
            fn.setText(player.fn);
            ln.setText(player.ln);
            team.setText(stat.team);
            matches.setText(String.valueOf(stat.matches));
            s1.setText(stat.v1);
            s2.setText(stat.v2);
            card.setOnClickListener(view -> openPlayer(stat));
        }
    }

    /**
     * Shared by both card types; the profile screen receives the player key under the PLAYER_ID
     * extra.
     */
    private void openPlayer(PlayerStatsActivity.Stat stat) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("PLAYER_ID", stat.player);
        context.startActivity(intent);
    }

}
