/*
 * Builds the rows of one match's scoreboard and keeps them in step with two providers: the
 * selection provider and the match's live score provider. Each notification from either runs
 * update, which recounts the other members' picks per player, finds the user's own selection and
 * rebuilds the flat item list. The binder then reads those counts, so every bound row reflects the
 * last update. The adapter registers with the providers only when a score provider exists, and it
 * keeps receiving notifications until each provider deletes it as an observer.
 */
package com.elvario.playing11.match.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Scoreboard of one match: the summary card, then per team a title, a column header and one row
 * per player with fantasy points and pick dots. Shared by LiveMatchActivity (live) and the
 * preview/scorecard tabs of PrevMatchActivity. The list stays empty while the match has no score
 * URL or the score page has not been parsed yet.
 */
public class LM_ScoreboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    private Context context;
    private Match match;
    private boolean live;
    private LiveScoreProvider scoreProvider;
    private List<ListItem> itemList;

    /** Picks of the match per player key, not counting mine. */
    private Map<String, Integer> picks = new HashMap<>();
    private Selection mySelection;

    /**
     * Observers are added before request() so a response arriving quickly still reaches update;
     * the direct update call fills rows at once when the page was already parsed. With no score
     * provider nothing is registered and the list stays empty.
     */
    public LM_ScoreboardAdapter(Context context, Match match, boolean live) {
        this.context = context;
        this.match = match;
        this.live = live;
        itemList = new ArrayList<>();
        scoreProvider = LiveScoreProvider.getInstance(match);
        if (scoreProvider != null) {
            SelectionProvider.getInstance().addObserver(this);
            scoreProvider.addObserver(this);
            update(null, null);
            scoreProvider.request();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        String myKey = Util.getUserKey(context);
        picks.clear();
        mySelection = null;
        for (Selection s : SelectionProvider.getInstance().getSelections(match)) {
            if (s.getKey().equals(myKey)) {
                mySelection = s;
                continue;
            }
            // A missing key counts as 0 before adding 1, so the first pick of a player stores 1.
            picks.put(s.pid1, (picks.containsKey(s.pid1) ? picks.get(s.pid1) : 0) + 1);
            picks.put(s.pid2, (picks.containsKey(s.pid2) ? picks.get(s.pid2) : 0) + 1);
        }

        itemList.clear();
        // Nothing is shown until the score page has been parsed at least once.
        if (!scoreProvider.getPlayers().isEmpty()) {
            itemList.add(new ListItem(null, ListItem.TYPE_MATCH_SUMMARY));
            addTeam(match.t1);
            addTeam(match.t2);
        }

        // The whole set is reported changed because rows may be added, removed or reordered on
        // every rebuild.
        notifyDataSetChanged();
    }

    /**
     * A team whose playing XI is not known yet adds no rows at all, not even its title; its name
     * falls back to the key when the team is unknown, and players without a scorecard are skipped.
     */
    private void addTeam(String teamKey) {
        List<String> playingXI = scoreProvider.getPlayingXI(teamKey);
        if (playingXI == null)
            return;
        Team team = TeamProvider.getInstance().getTeam(teamKey);
        itemList.add(new ListItem(team != null ? team.fn : teamKey, ListItem.TYPE_TEAM_TITLE));
        itemList.add(new ListItem(null, ListItem.TYPE_SUM_TITLE));
        for (String pid : playingXI) {
            Scorecard scorecard = scoreProvider.getPlayers().get(pid);
            if (scorecard != null)
                itemList.add(new ListItem(scorecard, ListItem.TYPE_SUM_PLAYER));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_MATCH_SUMMARY:
                return ScoreboardHolderSummary.create(context, parent);
            case ListItem.TYPE_TEAM_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_SUM_TITLE:
                // The header row has no data to bind, so an anonymous holder is enough;
                // onBindViewHolder leaves it untouched.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ml_player_title, parent, false)) {};
            default:
                // Reached only for player rows, the one remaining type added to the list.
                return ScoreboardHolderPlayer.create(context, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = itemList.get(position);
        switch (item.viewType) {
            case ListItem.TYPE_MATCH_SUMMARY:
                ScoreboardHolderSummary.bind(holder, match, scoreProvider, live);
                break;
            case ListItem.TYPE_TEAM_TITLE:
                TitleHolder.bind(holder, (String) item.object);
                break;
            case ListItem.TYPE_SUM_PLAYER:
                Scorecard scorecard = (Scorecard) item.object;
                // Grey dots count the other members' picks of this player; my own pick adds the
                // accent dot and highlights the row.
                boolean mine = mySelection != null && mySelection.hasPlayer(scorecard.getKey());
                int others = picks.containsKey(scorecard.getKey()) ? picks.get(scorecard.getKey()) : 0;
                // For player x above, marked as mine, this passes 2 as the other members' count
                // and 1 as my own.
                ScoreboardHolderPlayer.bind(holder, scorecard, mine, others, mine ? 1 : 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Types are the ListItem constants, which the switch in onCreateViewHolder maps back to
        // holders.
        return itemList.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
