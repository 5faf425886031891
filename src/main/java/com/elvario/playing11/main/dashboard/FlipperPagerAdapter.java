/*
 * Builds the pages of a dashboard ViewPager from the match, user, league and selection providers.
 * The adapter registers as an observer of MatchProvider when it is constructed. Each notification
 * runs update, which clears itemList and refills it in a fixed order: first match podium pages,
 * one per recent computed match and active user league with at least three member selections, then
 * leaderboard pages. instantiateItem picks a holder by each ListItem's view type. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page
 * already shown.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FlipperPagerAdapter extends PagerAdapter implements Observer {
    private Context context;
    private ViewPager viewPager;
    private Map<String, Selection> mySelections = new HashMap<>();
    /**
     * Pages in display order. Each entry's viewType decides how instantiateItem casts its object:
     * a League for TYPE_FLIPPER_LEADER, or a MatchWinners for TYPE_FLIPPER_MATCH.
     */
    private List<ListItem> itemList;

    public FlipperPagerAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        itemList = new ArrayList<>();
        // Registers for MatchProvider notifications. The list stays empty, and getCount returns 0,
        // until the first update call.
        MatchProvider.getInstance().addObserver(this);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View item = null;
        // Only the two flipper view types are handled here, so the cast below must match the type
        // that update stored with the object.
        switch (itemList.get(position).viewType) {
            case ListItem.TYPE_FLIPPER_LEADER:
                final League league = (League) itemList.get(position).object;
                item = FlipperHolderLeader.create(context, collection, league);
                break;

            case ListItem.TYPE_FLIPPER_MATCH:
                FlipperHolderMatch holder = FlipperHolderMatch.create(context, collection);
                MatchWinners winners = (MatchWinners) itemList.get(position).object;
                FlipperHolderMatch.bind(holder, winners.league, winners.match, winners.winnerG, winners.winnerS, winners.winnerB, winners.pointsG, winners.pointsS, winners.pointsB);
                item = holder.itemView;
                break;
        }
        // The page view itself is returned as the page's key object, which is why isViewFromObject
        // can compare by identity.
        collection.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The list is rebuilt on every update, so each page already shown is made again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void update(Observable o, Object arg) {
        itemList.clear();

        // Each notification reads fresh data from the providers instead of using the notification
        // argument.
        List<Match> matches = MatchProvider.getInstance().getAllMatches();
        final User user = UserProvider.getInstance().getUser(Util.getUserKey(context));

        // With no matches at all, nothing is added and only notifyDataSetChanged runs, which
        // leaves the pager with zero pages.
        if (matches.size() > 0) {
            // The first match's finished state decides whether leaderboard pages are added further
            // down.
            Match firstMatch = matches.get(0);
            List<Match> availableMatches = MatchProvider.getInstance().getComputedMatches24hrs();
            // Podium pages need at least one match from getComputedMatches24hrs, a known user and
            // at least one league in user.Leagues.
            if (availableMatches.size() > 0 && user != null && user.Leagues != null && user.Leagues.size() > 0) {
                for (Match match : availableMatches) {
                    List<Selection> matchSelections = SelectionProvider.getInstance().getSelections(match);
                    for (String leagueKey : user.Leagues.keySet()) {
                        League league = LeagueProvider.getInstance().getLeague(leagueKey);
                        if (league != null && league.isActive()) {
                            List<Selection> selections = new ArrayList<>();
                            for (Selection selection : matchSelections) {
                                // Keeps only selections whose key is a member of this league, so
                                // the ranking below is among that league's members only.
                                if (league.members.containsKey(selection.getKey())) {
                                    selections.add(selection);
                                }
                            }
                            // Sorts by the rank stored under this league's key, lowest first; a
                            // selection with no rank for the league gets Integer.MAX_VALUE and
                            // sinks to the end. Equal ranks compare as 0.
                            Collections.sort(selections, (object1, object2) -> {
                                int rank1 = object1.rank.containsKey(league.getKey()) ? object1.rank.get(league.getKey()) : Integer.MAX_VALUE;
                                int rank2 = object2.rank.containsKey(league.getKey()) ? object2.rank.get(league.getKey()) : Integer.MAX_VALUE;
                                return Integer.compare(rank1, rank2);
                            });
                            // A podium needs three entries. For example, a league where only two
                            // members made selections for a match gets no page for it. Entries 0,
                            // 1 and 2 after sorting fill the G, S and B fields, in that order.
                            if (selections.size() >= 3) {
                                MatchWinners winners = new MatchWinners();
                                winners.league = league;
                                winners.match = match;
                                winners.pointsG = selections.get(0).points();
                                winners.pointsS = selections.get(1).points();
                                winners.pointsB = selections.get(2).points();
                                winners.winnerG = UserProvider.getInstance().getUser(selections.get(0).getKey());
                                winners.winnerS = UserProvider.getInstance().getUser(selections.get(1).getKey());
                                winners.winnerB = UserProvider.getInstance().getUser(selections.get(2).getKey());
                                itemList.add(new ListItem(winners, ListItem.TYPE_FLIPPER_MATCH));
                            }
                        }
                    }
                }
            }

            // Leaderboard pages come after all podium pages and appear only once the first match
            // is finished. A user league is included only when its series equals the RemoteConfig
            // series.
            if (user != null) {
                for (String leagueKey : user.toLeagueList()) {
                    League league = LeagueProvider.getInstance().getLeague(leagueKey);
                    if (league != null && firstMatch.isFinished() && league.series.equals(RemoteConfig.getInstance().series())) {
                        itemList.add(new ListItem(league, ListItem.TYPE_FLIPPER_LEADER));
                    }
                }
                // The global league page, when present, is always the last page.
                League global = LeagueProvider.getInstance().getGlobal();
                if (global != null && firstMatch.isFinished()) {
                    itemList.add(new ListItem(global, ListItem.TYPE_FLIPPER_LEADER));
                }
            }

        }
        // The list is rebuilt and the pager is notified.
        notifyDataSetChanged();
    }

    /**
     * Holds the data for one podium page: the league and match, plus the users and points of the
     * three best-ranked selections. Points start at 0 and are always set before the item is added.
     */
    class MatchWinners {
        League league;
        Match match;
        int pointsG = 0;
        int pointsS = 0;
        int pointsB = 0;
        User winnerG;
        User winnerS;
        User winnerB;
    }
}
