/*
 * Builds a two-column list of players from the match's two teams and lets the user pick at most
 * two of them. Each change in PlayerProvider or TeamProvider calls update, which clears the
 * selection, rebuilds itemList and refreshes the view. The grid then binds header rows across the
 * full width and players as single cells. A tap on a player card adds it to or removes it from the
 * shared selected list, and bind reads that same list to choose highlight colours. Nothing is
 * shown until the first update, because the constructor only registers as an observer.
 */
package com.elvario.playing11.match.current;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/***
 * Adapter for Select Players type Match
 * Participated Teams - Left & Right
 * Up to 2 players can be selected
 */
public class CM_SelectableRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Observer {

    /**
     * Used to load player images and to resolve colours while binding.
     */
    private Context context;
    private Match match;

    /**
     * Flat row model in display order: an optional header, then alternating team1 and team2 player
     * entries. Adapter positions index straight into it.
     */
    private List<ListItem> itemList;
    /**
     * Players the user has tapped, in tap order. The click handler caps it at two and every
     * rebuild empties it.
     */
    private List<Player> selected;

    private PlayerProvider playerProvider;
    private TeamProvider teamProvider;

    public CM_SelectableRecyclerAdapter(Context context, Match match) {
        this.context = context;
        this.match = match;
        itemList = new ArrayList<>();
        selected = new ArrayList<>();

        playerProvider = PlayerProvider.getInstance();
        teamProvider = TeamProvider.getInstance();

        // Registering here makes each provider change run update; until the first notification the
        // adapter holds no rows.
        playerProvider.addObserver(this);
        teamProvider.addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Create list of Players - left team, right team, with a header for known positions
        selected.clear();
        // Picks are dropped together with the rows because the rebuilt rows may no longer hold
        // those player objects.
        itemList.clear();

        Team team1 = teamProvider.getTeam(match.t1);
        List<Player> team1Players = new ArrayList<>();

        Team team2 = teamProvider.getTeam(match.t2);
        List<Player> team2Players = new ArrayList<>();

        // If either team is not loaded yet the list stays empty, and notifyDataSetChanged below
        // shows an empty grid.
        if(team1 == null || team2 == null) {
            // Teams not available yet
        } else {
            // Each string is a position code, and players are grouped by matching their pn to it.
            // With only the empty string present, only players whose pn is empty are collected,
            // and they form one group.
            List<String> tOrder = new ArrayList<>();
            tOrder.add("");

            for(String s : tOrder) {
                team1Players.clear();
                for(String pid : team1.pids) {
                    Player p = playerProvider.getPlayer(pid);
                    // Ids whose player has not loaded yet are skipped rather than shown as blank
                    // cells.
                    if (p == null)
                        continue;

                    if(s.equals(p.pn))
                        team1Players.add(p);
                }

                team2Players.clear();
                for(String pid : team2.pids) {
                    Player p = playerProvider.getPlayer(pid);
                    if (p == null)
                        continue;

                    if(s.equals(p.pn))
                        team2Players.add(p);
                }

                // The larger team sets the row count; for example, 3 team1 players and 1 team2
                // player give 3 rows.
                int maxPlayers = Math.max(team1Players.size(), team2Players.size());
                if(maxPlayers > 0) {
                    String headerLabel = "";
                    switch (s) {
                        case "GK": { headerLabel = "GOALKEEPER"; break; }
                        case "MF": { headerLabel = "MIDFIELDER"; break; }
                        case "FW": { headerLabel = "FORWARD"; break; }
                        case "DF": { headerLabel = "DEFENDER"; break; }
                    }
                    // A code with no known label, such as the empty string, adds no header row.
                    if(headerLabel.length() > 0)
                        itemList.add(new ListItem(headerLabel, ListItem.TYPE_SELECTABLE_PLAYER_TYPE));
                }
                // Empty players keep both columns aligned
                for(int i=0; i<maxPlayers; i++) {
                    // Entries alternate team1 then team2, so with two columns each row pairs one
                    // player from each side. In the 3-and-1 example the rows are A1, B1, A2,
                    // blank, A3, blank, and the blank Player keeps A3 in the left column.
                    if(i < team1Players.size())
                        itemList.add(new ListItem(team1Players.get(i), ListItem.TYPE_SELECTABLE_PLAYER));
                    else
                        itemList.add(new ListItem(new Player(), ListItem.TYPE_SELECTABLE_PLAYER));

                    if(i < team2Players.size())
                        itemList.add(new ListItem(team2Players.get(i), ListItem.TYPE_SELECTABLE_PLAYER));
                    else
                        itemList.add(new ListItem(new Player(), ListItem.TYPE_SELECTABLE_PLAYER));
                }
            }
        }

        // The view is told of every rebuild, also while the app is inactive.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = null;
        Context context = parent.getContext();

        switch(viewType) {
            case ListItem.TYPE_SELECTABLE_PLAYER: {
                layout = LayoutInflater.from(context)
                        .inflate(R.layout.item_mc_player, parent, false);
                return new PlayerViewHolder(layout);
            }
            case ListItem.TYPE_SELECTABLE_PLAYER_TYPE: {
                layout = LayoutInflater.from(context)
                        .inflate(R.layout.item_title, parent, false);
                return new PlayerTypeViewHolder(layout);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. Headers span
        // every column and player cells take one.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        int viewType = getItemViewType(position);
        switch(viewType) {
            case ListItem.TYPE_SELECTABLE_PLAYER_TYPE: {
                layoutParams.setFullSpan(true);

                PlayerTypeViewHolder typeHolder = (PlayerTypeViewHolder) holder;
                String type = (String) itemList.get(position).object;
                typeHolder.type.setText(type);
                break;
            }
            case ListItem.TYPE_SELECTABLE_PLAYER: {
                layoutParams.setFullSpan(false);

                PlayerViewHolder viewHolder = (PlayerViewHolder) holder;
                Player pl = (Player) itemList.get(position).object;

                // Placeholder players have no key. Their card is made INVISIBLE rather than GONE,
                // so the cell still takes its space and the two columns stay aligned.
                if(pl.getKey() != null) {
                    viewHolder.card.setVisibility(View.VISIBLE);

                    // Player names
                    if(pl.ln != null && pl.ln.length() > 0) {
                        viewHolder.fn.setText(pl.fn);
                        viewHolder.ln.setText(pl.ln);
                    } else {
                        viewHolder.fn.setText("");
                        viewHolder.ln.setText(pl.fn);
                    }

                    // Jersey number
                    viewHolder.jn.setText(String.valueOf(pl.jn));
                    // A jersey number of 0 or less counts as unset and is hidden.
                    viewHolder.jn.setVisibility(pl.jn>0 ? View.VISIBLE : View.GONE);

                    // Load image
                    pl.loadImage(context, viewHolder.dp, false);
                    viewHolder.role.setImageResource(pl.getRoleResource());

                    /* Highlight selected player(s) */
                    if (selected.contains(pl)) {
                        viewHolder.card.setBackgroundTintList(ColorStateList.valueOf(
                                ContextCompat.getColor(context, R.color.colorPrimary)));

                        viewHolder.fn.setTextColor(Color.WHITE);
                        viewHolder.ln.setTextColor(Color.WHITE);
                        viewHolder.jn.setTextColor(Color.WHITE);
                        viewHolder.role.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                    } else {
                        viewHolder.card.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

                        viewHolder.fn.setTextColor(ContextCompat.getColor(context, R.color.color_bg_500));
                        viewHolder.ln.setTextColor(ContextCompat.getColor(context, R.color.color_bg_700));
                        viewHolder.jn.setTextColor(ContextCompat.getColor(context, R.color.color_bg_500));
                        viewHolder.role.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_bg_700)));
                    }
                } else
                    viewHolder.card.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows and player rows are told apart by the viewType stored on each ListItem.
        return itemList.get(position).viewType;
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller sees later taps and the clearing
     * done by each update.
     */
    List<Player> getSelectedPlayers() { return selected; }

    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        View card;                  // highlights when selected
        View layout;
        TextView fn, ln, jn;        // 1st name, last name, jersey number
        ImageView dp, role;         // Headshot, position img

        PlayerViewHolder(View playerView) {
            super(playerView);

            card = playerView.findViewById(R.id.player_card);
            layout = playerView.findViewById(R.id.player_card_layout);

            fn = (TextView) playerView.findViewById(R.id.player_fn);
            ln = (TextView) playerView.findViewById(R.id.player_ln);
            jn = (TextView) playerView.findViewById(R.id.player_jn);
            dp = (ImageView) playerView.findViewById(R.id.player_image);
            role = (ImageView) playerView.findViewById(R.id.player_role);

            // The click goes on the inner layout. notifyItemChanged rebinds only this cell, so its
            // highlight follows the selection.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the holder is being removed or before a data change
                    // is laid out, so the tap is ignored.
                    if(position == RecyclerView.NO_POSITION)
                        return;
                    Player pl = (Player) itemList.get(position).object;

                    if(selected.contains(pl)) {
                        selected.remove(pl);
                        notifyItemChanged(position);
                    } else {
                        // A third distinct pick is refused with a Snackbar. With two players
                        // already selected, tapping a new one changes nothing until one of the two
                        // is tapped again to remove it.
                        if(selected.size() < 2) {
                            selected.add(pl);
                            notifyItemChanged(position);
                        } else {
                            Snackbar bar = Snackbar.make(
                                    view, "Already selected 2, tap to remove.", Snackbar.LENGTH_SHORT);
                            bar.show();
                        }
                    }
                }
            });
        }
    }

    private class PlayerTypeViewHolder extends RecyclerView.ViewHolder {
        TextView type;      // Goalkeeper, Midfielder...

        PlayerTypeViewHolder(View typeView) {
            super(typeView);
            type = (TextView) typeView.findViewById(R.id.row_title);
        }
    }
}
