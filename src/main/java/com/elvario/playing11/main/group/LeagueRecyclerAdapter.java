/*
 * Builds a league's match-winner timeline for a RecyclerView and rebuilds it from scratch whenever
 * the user, league or selection provider notifies. update() reloads the league and reverses the
 * finished-match list. For each match after the league's creation that has at least one member
 * selection, it emits a timeline row, alternating left and right. Two title rows frame these rows.
 * Each row pairs the match with the best-ranked member's user, or with a placeholder user while
 * the match is not done. The create and bind methods dispatch on the view type stored with each
 * row.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LeagueRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
    private Context context;
    /**
     * Rows in display order; getItemViewType and onBindViewHolder both index into this list by
     * adapter position.
     */
    private List<ListItem> itemList;
    private League league;

    public LeagueRecyclerAdapter(Context context, League league) {
        this.context = context;
        itemList = new ArrayList<>();
        this.league = league;
        // The list stays empty until one of these three providers first notifies, because only
        // update() fills it.
        UserProvider.getInstance().addObserver(this);
        LeagueProvider.getInstance().addObserver(this);
        SelectionProvider.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        itemList.clear();
        // The league is re-read by key so that members, create_ms and title come from the
        // provider's current data; the old object only supplies the key.
        this.league = LeagueProvider.getInstance().getLeague(league.getKey());

        List<Match> matches = MatchProvider.getInstance().getFinishedMatches();

        // The "Match Winners" header depends only on there being finished matches, so it appears
        // even if none of them later qualifies for a row.
        if(matches.size() > 0) {
            Collections.reverse(matches);
            itemList.add(new ListItem("Match Winners", ListItem.TYPE_TITLE));
        }

        // The flag flips only when a row is actually added, so skipped matches do not break the
        // left/right alternation.
        boolean left = true;
        for (Match m : matches) {
            // Strictly greater: a match timed exactly at the league's create_ms is left out.
            if(m.getTimeInMillis() > league.create_ms) {
                LeagueMatch lm = new LeagueMatch();
                lm.match = m;

                List<Selection> matchSelections = SelectionProvider.getInstance().getSelections(m);
                final List<Selection> members = new ArrayList<>();
                for (Selection s : matchSelections) {
                    // Keeps only selections whose key is a member of this league; selections from
                    // non-members never compete for the row.
                    if (league.members.containsKey(s.getKey())) {
                        members.add(s);
                    }
                }
                // Members without a rank in this league sort last, because they get
                // Integer.MAX_VALUE. Equal ranks compare as 0.
                Collections.sort(members, (o1, o2) -> {
                    int r1 = o1.rank.containsKey(league.getKey()) ? o1.rank.get(league.getKey()) : Integer.MAX_VALUE;
                    int r2 = o2.rank.containsKey(league.getKey()) ? o2.rank.get(league.getKey()) : Integer.MAX_VALUE;
                    return Integer.compare(r1, r2);
                });

                // A match with no member selections gets no row at all.
                if (members.size() > 0) {
                    // Example: member ranks 3, none and 1 sort to 1, 3, MAX_VALUE, so a done match
                    // shows the rank-1 member's user; an unfinished one shows
                    // UserProvider.dummyUser instead.
                    if (m.done) {
                        lm.user = UserProvider.getInstance().getUser(members.get(0).getKey());
                    } else {
                        lm.user = UserProvider.dummyUser;
                    }

                    // The first qualifying match is placed left, the second right, the third left,
                    // and so on.
                    itemList.add(new ListItem(lm, (left) ? ListItem.TYPE_GRP_TIMELINE_LEFT : ListItem.TYPE_GRP_TIMELINE_RIGHT));
                    left = !left;
                }
            }
        }

        if(matches.size() > 0) {
            // The league title is a closing title row after all timeline rows, shown under the
            // same condition as the header.
            itemList.add(new ListItem(league.title, ListItem.TYPE_TITLE));
        }

        // The list is rebuilt even in the background, and the view is told about it.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the three view types that update() emits are handled here.
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_GRP_TIMELINE_LEFT:
                return LeagueMatchViewHolder.create(context, parent, true);
            case ListItem.TYPE_GRP_TIMELINE_RIGHT:
                return LeagueMatchViewHolder.create(context, parent, false);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                // Title rows carry their text as a String and always use the color_bg_050
                // background.
                TitleHolder.bind(holder, (String) itemList.get(position).object, ContextCompat.getColor(context, R.color.color_bg_050));
                break;
            case ListItem.TYPE_GRP_TIMELINE_LEFT:
            case ListItem.TYPE_GRP_TIMELINE_RIGHT:
                // Timeline rows always hold the LeagueMatch built in update(), so the cast matches
                // what was stored.
                LeagueMatch lm = (LeagueMatch) itemList.get(position).object;
                LeagueMatchViewHolder.bind(holder, lm.match, lm.user);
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
     * Pairs a match with the user shown as its winner for one timeline row.
     */
    private class LeagueMatch {
        Match match;
        User user;
    }
}
