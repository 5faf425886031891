/*
 * Builds the flat list behind the league standings screen and maps each entry to a row holder. It
 * observes the league, match and user providers and the mode manager, and each notification runs
 * update. update reads the league, its scorecards or member list and the matches computed for the
 * week, and turns them into Standing rows with scores, positions, previous positions and medal
 * counts. It lays these out as ListItems: one info header, then ranked or medal rows with an
 * optional break, then in some cases a spacer and an action row. getItemViewType,
 * onCreateViewHolder and onBindViewHolder route each ListItem by its view type to the matching
 * holder class, passing weekMillis and medalMode along.
 */
package com.elvario.playing11.main.standings;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.SpacerHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class StandingsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    private Context context;
    private String leagueKey;
    private List<ListItem> itemList;
    private long weekMillis;
    StandingsActivity.ModeManager modeManager;

    private boolean medalMode = false;

    public StandingsRecyclerAdapter(Context context, String leagueKey,
                                    long weekMillis, StandingsActivity.ModeManager modeManager) {
        this.context = context;
        this.leagueKey = leagueKey;
        this.weekMillis = weekMillis;
        this.modeManager = modeManager;

        itemList = new ArrayList<>();

        // Until one of these four observables notifies, update never runs and the list stays
        // empty.
        LeagueProvider.getInstance().addObserver(this);
        MatchProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
        this.modeManager.addObserver(this);

    }

    /**
     * Rebuilds itemList from scratch on every notification, and notifies the view.
     */
    @Override
    public void update(Observable o, Object arg) {

        itemList.clear();
        // Matches are the ones computed for weekMillis; the key of the last one marks the match
        // whose points are left out of lastScore.
        List<Match> matchList = MatchProvider.getInstance().getComputedMatches(weekMillis);
        String lastKey = "";
        if (matchList.size() > 0) {
            lastKey = matchList.get(matchList.size() - 1).getKey();
        }

        League league = LeagueProvider.getInstance().getLeague(leagueKey);
        if (league != null) {

            // Medal mode needs both the mode manager's switch and a non-global, active league; the
            // result is kept for binding the info header.
            boolean medalsEnabled = !league.isGlobal() && league.isActive();
            medalMode = modeManager.getMode() && medalsEnabled;

            Map<String, Scorecard> scorecardMap = league.points;
            List<Standing> standingList = new ArrayList<>();

            // This is a position limit from remote config: in global leagues,
            // rows up to this position are always shown.
            long maxPosition = RemoteConfig.getInstance().maxMembersPerLeague();
            // Position of the signed-in user in a global league, read from the scorecard map,
            // whose keys are positions as decimal strings; it stays 0 when there is no entry.
            int myPos = 0;
            if (scorecardMap.size() > 0) {
                if (league.isGlobal()) {
                    //Global view shows the top positions and those around the current user only
                    for (Map.Entry<String, Scorecard> entry : scorecardMap.entrySet()) {
                        Scorecard scorecard = entry.getValue();
                        if (Util.getUserKey(context).equals(scorecard.getKey())) {
                            // A key that is not a number leaves myPos at 0, as when I have no entry.
                            try {
                                myPos = Integer.parseInt(entry.getKey());
                            } catch (NumberFormatException e) {
                            }
                            break;
                        }
                    }
                    for (Map.Entry<String, Scorecard> entry : scorecardMap.entrySet()) {
                        // A key that is not a number becomes Integer.MAX_VALUE, so it passes the
                        // test below only if the limit reaches that value.
                        int pos = Integer.MAX_VALUE;
                        try {
                            pos = Integer.parseInt(entry.getKey());
                        } catch (NumberFormatException e) {
                        }
                        // Keeps the top rows plus one row either side of mine: with a limit of 10
                        // and myPos 57, positions 1 to 10 and 56 to 58 are kept.
                        if (pos <= maxPosition || (pos >= (myPos - 1) && pos <= (myPos + 1))) {
                            Scorecard scorecard = entry.getValue();
                            Standing standing = new Standing();
                            standing.position = pos;
                            // lastPos equals position here, so global rows never show a movement
                            // arrow.
                            standing.lastPos = pos;
                            standing.leagueKey = leagueKey;
                            standing.user = UserProvider.getInstance().getUser(scorecard.getKey());
                            standing.active = league.isActive();
                            standing.score = 0;
                            // results maps a match key to per-user points; summing over this
                            // week's matches gives the week score, and a user missing from a match
                            // counts 0. Without results, the scorecard's own points are used.
                            if (league.results != null) {
                                for (Match match : matchList) {
                                    if (league.results.containsKey(match.getKey())) {
                                        Map<String, Integer> matchScore = league.results.get(match.getKey());
                                        standing.score += matchScore.containsKey(scorecard.getKey()) ? matchScore.get(scorecard.getKey()) : 0;
                                    }
                                }
                            } else {
                                standing.score = scorecard.points;
                            }
                            standingList.add(standing);
                        }
                    }
                    // Map iteration order is not relied on; rows are ordered by their position
                    // key.
                    Collections.sort(standingList, (standing1, standing2)
                            -> Integer.compare(standing1.position, standing2.position));
                } else {
                    for (Map.Entry<String, Scorecard> entry : scorecardMap.entrySet()) {
                        Scorecard scorecard = entry.getValue();
                        Standing standing = new Standing();
                        standing.leagueKey = leagueKey;
                        standing.user = UserProvider.getInstance().getUser(scorecard.getKey());

                        // A row is active when weekMillis falls in the current week or is 0, and
                        // only if the league itself is active.
                        long currentMillis = Calendar.getInstance().getTimeInMillis();
                        standing.active = DateUtil.isSameWeek(weekMillis, currentMillis);
                        standing.active |= weekMillis == 0;
                        standing.active &= league.isActive();
                        // Example with this week's matches A, B and C, C being last, and points
                        // 40, 30 and 50: score is 120 and lastScore is 70, the total before the
                        // latest match. Medals count this user's selections ranked 1, 2 or 3 in
                        // this league across those matches.
                        if (league.isActive() && league.results != null && league.results.size() > 0
                                && matchList.size() > 0) {
                            standing.lastScore = 0;
                            standing.score = 0;
                            for (Match match : matchList) {
                                Map<String, Integer> matchScore = league.results.get(match.getKey());
                                if (matchScore != null) {
                                    standing.score += matchScore.containsKey(scorecard.getKey()) ? matchScore.get(scorecard.getKey()) : 0;
                                    if (!match.getKey().equals(lastKey)) {
                                        standing.lastScore += matchScore.containsKey(scorecard.getKey()) ? matchScore.get(scorecard.getKey()) : 0;
                                    }
                                    List<Selection> selections = SelectionProvider.getInstance().getSelections(match);
                                    for (Selection selection : selections) {
                                        if (selection.getKey().equals(scorecard.getKey())) {
                                            if (selection.rank.containsKey(leagueKey)) {
                                                standing.medalG += selection.rank.get(leagueKey) == 1 ? 1 : 0;
                                                standing.medalS += selection.rank.get(leagueKey) == 2 ? 1 : 0;
                                                standing.medalB += selection.rank.get(leagueKey) == 3 ? 1 : 0;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            standing.score = scorecard.points;
                        }
                        standingList.add(standing);
                    }
                    // Sorting by lastScore descending numbers lastPos as the order before the last
                    // match, then sorting by score gives position. Collections.sort is stable, so
                    // rows tied on score keep their lastScore order, and ties still get distinct
                    // consecutive numbers.
                    Collections.sort(standingList, (standing1, standing2)
                            -> Integer.compare(standing2.lastScore, standing1.lastScore));
                    int count = 1;
                    for (Standing standing : standingList) {
                        standing.lastPos = count;
                        count++;
                    }
                    Collections.sort(standingList, (standing1, standing2)
                            -> Integer.compare(standing2.score, standing1.score));
                    count = 1;
                    for (Standing standing : standingList) {
                        standing.position = count;
                        count++;
                    }
                }
            } else {
                // With no scorecards yet, the signed-in user comes first, then each other member
                // whose user is loaded; all keep score and position 0, so their rank shows as "#".
                Map<String, Boolean> members = league.members;
                String userKey = Util.getUserKey(context);
                Standing myStanding = new Standing();
                myStanding.leagueKey = leagueKey;
                myStanding.user = UserProvider.getInstance().getUser(userKey);
                standingList.add(myStanding);
                for (Map.Entry<String, Boolean> entry : members.entrySet()) {
                    if (UserProvider.getInstance().getUser(entry.getKey()) != null
                            && !userKey.equals(entry.getKey())) {
                        Standing standing = new Standing();
                        standing.leagueKey = leagueKey;
                        standing.user = UserProvider.getInstance().getUser(entry.getKey());
                        standingList.add(standing);
                    }
                }
            }

            itemList.clear();
            // The header row always comes first and carries the league key.
            itemList.add(new ListItem(leagueKey, ListItem.TYPE_STANDING_INFO));

            boolean showMedals = medalMode && !league.isGlobal() && league.isActive();

            if (showMedals) {
                // Ascending sort by gold, then silver, then bronze, reversed to put the most
                // medals first; rank is just the resulting order, so tied rows get different
                // ranks.
                Collections.sort(standingList, Comparator.comparingInt(Standing::getMedalG)
                        .thenComparingInt(Standing::getMedalS)
                        .thenComparingInt(Standing::getMedalB));
                Collections.reverse(standingList);
                int count = 1;
                for (Standing standing : standingList) {
                    standing.rank = count;
                    itemList.add(new ListItem(standing, ListItem.TYPE_STANDING_MEDALS));
                    count++;
                }
            } else {
                // lastScore starts at Integer.MAX_VALUE, so a first row scoring 0 gets a gap of
                // exactly Integer.MAX_VALUE. Later gaps are the difference to the row above, e.g.
                // 150 then 120 gives 30. Only the first row, and only if it scored above 0,
                // becomes the leader row.
                int lastScore = Integer.MAX_VALUE;
                boolean first = true;
                for (Standing standing : standingList) {
                    standing.rank = standing.position;
                    standing.scoreUp = lastScore - standing.score;
                    first &= standing.score > 0;
                    int viewType = first ? ListItem.TYPE_STANDING_LEADER : ListItem.TYPE_STANDING_MEMBER;
                    itemList.add(new ListItem(standing, viewType));
                    // Adds a break after the last top row when the window around my position does
                    // not touch it. With a limit of 10, myPos 13 keeps 12 to 14 and leaves 11 out,
                    // so a break follows; myPos 12 keeps 11 to 13, which joins the top rows, so
                    // none is added. myPos stays 0 outside global leagues.
                    if (standing.rank == maxPosition && myPos > 2 + maxPosition) {
                        itemList.add(new ListItem(null, ListItem.TYPE_STANDING_BREAK));
                    }
                    lastScore = standing.score;
                    first = false;
                }
            }

            // Spacer and action rows are added only for a league of the current series that is not
            // keyed by the series itself.
            String currentSeries = RemoteConfig.getInstance().series();
            if (!leagueKey.equals(currentSeries) && league.series.equals(currentSeries)) {
                itemList.add(new ListItem(null, ListItem.TYPE_SPACER));
                itemList.add(new ListItem(leagueKey, ListItem.TYPE_STANDING_ACTION));
            }

        }

        // With a null league the list stays cleared and the view empties.
        notifyDataSetChanged();

    }

    private static int compareMedals(Standing standing1, Standing standing2) {
        int comp1 = standing1.medalG - standing2.medalG;
        if (comp1 != 0) return comp1;
        int comp2 = standing1.medalS - standing2.medalS;
        if (comp2 != 0) return comp2;
        return standing1.medalB - standing2.medalB;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case ListItem.TYPE_STANDING_INFO:
                return StandingsHolderInfo.create(context, parent);
            case ListItem.TYPE_STANDING_LEADER:
                return StandingsHolderLeader.create(context, parent);
            case ListItem.TYPE_STANDING_MEMBER:
            // Break rows use the member holder; their null object makes it draw the break.
            case ListItem.TYPE_STANDING_BREAK:
                return StandingsHolderMember.create(context, parent);
            case ListItem.TYPE_STANDING_MEDALS:
                return StandingsHolderMedals.create(context, parent);
            case ListItem.TYPE_STANDING_ACTION:
                return StandingsHolderAction.create(context, parent);
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
        }

        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Spacer rows need no binding; member, break and medal binds get the adapter position for
        // striping.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_STANDING_INFO:
                StandingsHolderInfo.bind(holder, (String) itemList.get(position).object, weekMillis, medalMode);
                break;
            case ListItem.TYPE_STANDING_LEADER:
                StandingsHolderLeader.bind(holder, (Standing) itemList.get(position).object, weekMillis);
                break;
            case ListItem.TYPE_STANDING_MEMBER:
            case ListItem.TYPE_STANDING_BREAK:
                StandingsHolderMember.bind(holder, (Standing) itemList.get(position).object, position);
                break;
            case ListItem.TYPE_STANDING_MEDALS:
                StandingsHolderMedals.bind(holder, (Standing) itemList.get(position).object, position);
                break;
            case ListItem.TYPE_STANDING_ACTION:
                StandingsHolderAction.bind(holder, (String) itemList.get(position).object);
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
     * Row model filled by update. score and position are the current ranking; lastScore and
     * lastPos are the ranking before the last match, with lastPos 0 meaning unknown. rank is the
     * number shown, scoreUp is the gap to the row above, and the medal fields count first, second
     * and third places.
     */
    public class Standing {
        String leagueKey;
        User user;
        int score, position, rank, scoreUp;
        int lastScore, lastPos = 0;
        int medalG = 0, medalS = 0, medalB = 0;
        boolean active = false;

        /**
         * These getters serve the medal comparator's method references.
         */
        public int getMedalG() {
            return medalG;
        }

        public int getMedalS() {
            return medalS;
        }

        public int getMedalB() {
            return medalB;
        }
    }

}
