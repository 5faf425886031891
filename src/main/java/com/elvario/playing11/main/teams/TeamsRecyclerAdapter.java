/*
 * Lists all teams as cards in a two-column staggered grid, with the active series' points table
 * above them as full-width rows. The adapter observes TeamProvider and, when the series has a
 * table URL, a PointsTableProvider it requests itself; every notification from either provider
 * runs update, which rebuilds the whole item list from both and refreshes the view. Rows are
 * created and bound by ListItem view type: table rows span both columns while each team card takes
 * one. Tapping a card opens TeamInfoActivity with that team's key.
 */
package com.elvario.playing11.main.teams;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.GroupStandings;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.bean.TeamStandings;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.PointsTableProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TeamsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    private Context context;
    private List<ListItem> itemList;

    /**
     * Only checked for null in update, where a null view leaves the list empty.
     */
    private RecyclerView recyclerView;

    /**
     * Null when there is no active series; for a series without a table URL it is built but never
     * observed or requested.
     */
    private PointsTableProvider tableProvider;

    public TeamsRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        itemList = new ArrayList<>();

        // The constructor adds no items itself, so the list stays empty until the first
        // notification calls update; TeamsActivity removes this observer in onDestroy.
        TeamProvider.getInstance().addObserver(this);

        Series series = SeriesProvider.getInstance().getActiveSeries();
        if (series != null) {

            // The provider exists for any active series, so update reads its table on every
            // rebuild, even when the URL check below skipped the request.
            tableProvider = new PointsTableProvider(series.getUrlTable());
            if (series.getUrlTable() != null && series.getUrlTable().length() > 0) {
                tableProvider.addObserver(this);
                tableProvider.request();
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The list is rebuilt from scratch on each notification, whichever provider sent it; both
        // arguments are ignored.
        itemList.clear();

        List<Team> teamList = TeamProvider.getInstance().getAllTeams();
        if (recyclerView != null) {

            if (tableProvider != null) {

                // Per group: a name row only when the name is non-empty, then a header row with no
                // data, then one row per team; one unnamed group of 8 teams adds 9 rows.
                for (GroupStandings groupStandings : tableProvider.getPointsTable()) {
                    if (!groupStandings.name.isEmpty())
                        itemList.add(new ListItem(groupStandings.name, ListItem.TYPE_STANDINGS_GROUP));
                    itemList.add(new ListItem(null, ListItem.TYPE_STANDINGS_TITLE));
                    for (TeamStandings teamStandings : groupStandings.teams)
                        itemList.add(new ListItem(teamStandings, ListItem.TYPE_STANDINGS_TEAM));
                }
            }

            // Spacers never set full span, so a pair fills both columns of one grid line; a pair
            // sits before and after the cards, each spacer passing 16 to SpacerHolder.bind.
            itemList.add(new ListItem(16, ListItem.TYPE_SPACER));
            itemList.add(new ListItem(16, ListItem.TYPE_SPACER));

            // Cards follow in the order TeamProvider returns them.
            for (Team team : teamList) {
                itemList.add(new ListItem(team, ListItem.TYPE_TEAMS_TEAM));
            }

            itemList.add(new ListItem(16, ListItem.TYPE_SPACER));
            itemList.add(new ListItem(16, ListItem.TYPE_SPACER));
        }

        // The rebuilt list is shown, also when it changed in the background.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type added in update has a case here; any other type returns null.
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
            case ListItem.TYPE_TEAMS_TEAM:
                return new TeamViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_team, parent, false));

            // The header row reuses TeamViewHolder over item_table_header, and binding only sets
            // its span.
            case ListItem.TYPE_STANDINGS_TITLE:
                return new TeamViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_table_header, parent, false));
            case ListItem.TYPE_STANDINGS_TEAM:
                return new TeamStandingViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_table_team, parent, false));
            case ListItem.TYPE_STANDINGS_GROUP:
                return TitleHolder.create(context, parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast relies on the StaggeredGridLayoutManager set by TeamsActivity; cards set full
        // span false and every table row true, so cards share the two columns while table rows
        // stretch across both.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_SPACER:
                int space = (int) itemList.get(position).object;
                SpacerHolder.bind(holder, space);
                break;

            case ListItem.TYPE_TEAMS_TEAM:
                lp.setFullSpan(false);

                TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
                Team team = (Team) itemList.get(position).object;
                Team.loadImage(context, team, teamViewHolder.icon);
                teamViewHolder.name.setText(team.fn);
                // The card tint is the team colour with alpha 60 out of 255, roughly 24% opaque.
                teamViewHolder.color.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.setAlphaComponent(team.getColor(), 60)));
                if (team.ic_bg.length() > 0)
                    Util.loadImage(context, teamViewHolder.image, team.ic_bg, false);

                // The listener captures this position's team, so rebinding a recycled card
                // replaces it with the new team's listener.
                teamViewHolder.team.setOnClickListener(view -> {
                    Intent intent = new Intent(context, TeamInfoActivity.class);
                    intent.putExtra("TEAM_ID", team.getKey());
                    context.startActivity(intent);
                });
                break;

            case ListItem.TYPE_STANDINGS_TITLE:
                lp.setFullSpan(true);
                break;

            case ListItem.TYPE_STANDINGS_TEAM:
                lp.setFullSpan(true);
                TeamStandingViewHolder standingViewHolder = (TeamStandingViewHolder) holder;
                TeamStandings teamStandings = (TeamStandings) itemList.get(position).object;
                standingViewHolder.bind(teamStandings);
                break;

            case ListItem.TYPE_STANDINGS_GROUP:
                lp.setFullSpan(true);
                TitleHolder.bind(holder, (String) itemList.get(position).object);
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

    private class TeamViewHolder extends RecyclerView.ViewHolder {
        View team;
        TextView name;
        ImageView icon;
        LinearLayout color;
        ImageView image;

        TeamViewHolder(View view) {
            super(view);
            team = view.findViewById(R.id.team_card);
            name = view.findViewById(R.id.team_name);
            icon = view.findViewById(R.id.team_icon);
            color = view.findViewById(R.id.team_color);
            image = view.findViewById(R.id.team_image);
        }
    }

    private class TeamStandingViewHolder extends RecyclerView.ViewHolder {
        TextView num;
        TextView name;
        TextView match;
        TextView nrr;
        TextView points;
        ImageView icon;
        View divider;
        TextView form;

        TeamStandingViewHolder(View view) {
            super(view);
            num = view.findViewById(R.id.table_number);
            name = view.findViewById(R.id.table_team);
            match = view.findViewById(R.id.table_matches);
            nrr = view.findViewById(R.id.table_nrr);
            points = view.findViewById(R.id.table_points);
            icon = view.findViewById(R.id.table_logo);
            divider = view.findViewById(R.id.table_divider);
            form = view.findViewById(R.id.table_form);
        }

        public void bind(TeamStandings standings) {
            // Concatenating with an empty string passes a String; an int argument would be taken
            // as a string resource id.
            num.setText(standings.pos + "");
            name.setText(standings.sn);
            // The standings short name sn serves as the lookup id for TeamProvider and
            // MatchProvider and is compared with each match's r_win below.
            Team team = TeamProvider.getInstance().getTeam(standings.sn);
            Team.loadImage(context, team, icon);
            match.setText(standings.pd);
            nrr.setText(standings.nrr);
            points.setText(standings.pt);

            // Form is one coloured dot per finished match with a non-empty r_win: color_09 when
            // r_win equals sn, color_bg_300 for "NR", color_01 otherwise.
            List<Match> matches = MatchProvider.getInstance().getFinishedMatches(standings.sn);
            {
                SpannableStringBuilder formText = new SpannableStringBuilder("");
                int count = 0;
                // Matches with an empty r_win add no dot.
                for (Match m : matches) {
                    if (!m.r_win.isEmpty()) {
                        int color;
                        if (m.r_win.equals(standings.sn))
                            color = ContextCompat.getColor(form.getContext(), R.color.color_09);
                        else if (m.r_win.equals("NR"))
                            color = ContextCompat.getColor(form.getContext(), R.color.color_bg_300);
                        else
                            color = ContextCompat.getColor(form.getContext(), R.color.color_01);

                        // a space after every fourth dot groups the form markers
                        formText.append(count % 4 == 3 ? "\u25CF " : "\u25CF", new ForegroundColorSpan(color), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // count rises only when a dot is added, so skipped matches don't shift the
                        // grouping; six dots read as four, a space, then two.
                        count += 1;
                    }
                }
                // No qualifying matches leaves the form view showing empty text.
                form.setText(formText);
            }
        }
    }
}
