/*
 * Builds a fixed list of rows for one team's detail screen and binds each row by its ListItem view
 * type: a team title row, one row holding all the team's players, and, when the team has matches,
 * a matches title row plus one row holding every match. The list is built once in the constructor
 * from PlayerProvider and MatchProvider and is never rebuilt afterwards. Creation and binding both
 * switch on the same view types, and both title rows share one holder class whose content depends
 * on the title kind stored as the item's object.
 */
package com.elvario.playing11.main.teams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.PlayersHolder;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TeamMatchesHolder;

import java.util.ArrayList;
import java.util.List;

public class TeamInfoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ListItem> itemList;
    private Team team;

    /**
     * Title kinds stored as the object of TYPE_TEAMS_TITLE items; onBindViewHolder compares
     * against them to decide what a title row shows.
     */
    private final int TITLE_TYPE_TEAM = 0;
    private final int TITLE_TYPE_MATCHES = 1;

    public TeamInfoRecyclerAdapter(Context context, Team team) {
        this.context = context;
        this.team = team;
        itemList = new ArrayList<>();

        // A null team leaves the list empty, so the adapter reports zero rows.
        if (team != null) {

            itemList.add(new ListItem(TITLE_TYPE_TEAM, ListItem.TYPE_TEAMS_TITLE));

            List<Player> playerList = new ArrayList<>();
            // Each player id is resolved through PlayerProvider and its tm field is set to this
            // team's key; the result is used without a null check, so every id in pids must be
            // known to the provider.
            for (String pid : team.pids) {
                Player player = PlayerProvider.getInstance().getPlayer(pid);
                player.tm = team.getKey();
                playerList.add(player);
            }
            // All players go into a single row rather than one row per player; PlayersHolder.bind
            // receives the whole list.
            itemList.add(new ListItem(playerList, ListItem.TYPE_TEAMS_TEAM));

            List<Match> matchList = MatchProvider.getInstance().getAllMatches(team.getKey());
            // The matches title and row are added together, and only when there is at least one
            // match, so a team without matches shows just two rows.
            if (matchList.size() > 0) {
                itemList.add(new ListItem(TITLE_TYPE_MATCHES, ListItem.TYPE_TEAMS_TITLE));
                itemList.add(new ListItem(matchList, ListItem.TYPE_TEAM_MATCHES));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case pairs with a type handled in onBindViewHolder; an unrecognised type returns
        // null.
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
            case ListItem.TYPE_TEAMS_TEAM:
                return PlayersHolder.create(context, parent);
            case ListItem.TYPE_TEAMS_TITLE:
                return new TitleViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_team_title, parent, false));
            case ListItem.TYPE_TEAM_MATCHES:
                return TeamMatchesHolder.create(context, parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type comes from the stored item, so the object cast in each case matches what the
        // constructor stored alongside that type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                int space = (int) itemList.get(position).object;
                SpacerHolder.bind(holder, space);
                break;

            case ListItem.TYPE_TEAMS_TEAM:
                List<Player> players = (List<Player>) itemList.get(position).object;
                PlayersHolder.bind(holder, players);
                break;

            case ListItem.TYPE_TEAMS_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                int type = (int) itemList.get(position).object;
                // The team title shows logo, background image, colour strip and full name; the
                // three views are set back to VISIBLE because a recycled title holder may have had
                // them hidden by the matches branch.
                if (type == TITLE_TYPE_TEAM) {
                    Team.loadImage(context, team, titleViewHolder.logo, true);

                    titleViewHolder.logo.setVisibility(View.VISIBLE);
                    titleViewHolder.image.setVisibility(View.VISIBLE);
                    titleViewHolder.color.setVisibility(View.VISIBLE);
                    titleViewHolder.color.setBackgroundColor(team.getColor());

                    // The background image is only requested when ic_bg holds a path.
                    if (!team.ic_bg.isEmpty())
                        Util.loadImage(context, titleViewHolder.image, team.ic_bg, false);

                    titleViewHolder.name.setText(team.fn);

                } else if (type == TITLE_TYPE_MATCHES) {
                    // The matches title hides all three image views and shows only the fixed text.
                    titleViewHolder.logo.setVisibility(View.GONE);
                    titleViewHolder.image.setVisibility(View.GONE);
                    titleViewHolder.color.setVisibility(View.GONE);

                    titleViewHolder.name.setText("Matches");
                }
                break;

            case ListItem.TYPE_TEAM_MATCHES:
                List<Match> matches = (List<Match>) itemList.get(position).object;
                // TeamMatchesHolder also receives the team alongside the whole match list in one
                // row.
                TeamMatchesHolder.bind(holder, matches, team);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).viewType;
    }

    /**
     * Serves both title kinds; its four views are looked up once from item_team_title and reused
     * on every bind.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView logo;
        ImageView image;
        ImageView color;

        TitleViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.team_name);
            logo = view.findViewById(R.id.team_logo);
            image = view.findViewById(R.id.team_image);
            color = view.findViewById(R.id.team_color);
        }
    }
}
