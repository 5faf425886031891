package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Feed;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Notice;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.NoticeProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Constants;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Home-screen card list, rebuilt whenever one of its providers or the feeds node changes. View
 * types: 10 waiting, 11 flipper, 12 notice, 13 feed, 14 new league.
 */
public class DashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Used to read the current user key and to build the holders.
     */
    private Context context;
    private List<ListItem> itemList;
    private List<Feed> feeds = new ArrayList<>();

    public DashboardRecyclerAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();

        // No provider reads the feeds, so the adapter listens to Data/Feeds itself.
        FirebaseDatabase.getInstance().getReference().child(Constants.FB_DATA).child(Constants.FB_FEEDS)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared first because every change delivers the whole Feeds node, not
                        // just the changed child.
                        feeds.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                // A child that cannot be mapped to Feed is dropped, so one bad
                                // entry does not hide the other feeds.
                                feeds.add(snapshot.getValue(Feed.class));
                            } catch (DatabaseException ignored) {
                            }
                        }
                        // Rebuilds the whole list with the new feeds; update() ignores both
                        // arguments.
                        update(null, null);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // A provider that has already loaded calls update at once from addObserver.
        MatchProvider.getInstance().addObserver(this);
        SeriesProvider.getInstance().addObserver(this);
        NoticeProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
        GroupsProvider.getInstance().addObserver(this);
        LeagueProvider.getInstance().addObserver(this);
    }

    /**
     * Rebuilds itemList from the providers' current state. It runs on every provider notification
     * and every feed change, so it reads state and changes nothing outside the list.
     */
    @Override
    public void update(Observable observable, Object o) {
        // Row order: waiting or flipper, notices, feeds, then the new-season cards.
        itemList.clear();

        // The first match decides, as in FlipperPagerAdapter: until its selection closes the
        // countdown to its start is shown, afterwards the flipper.
        List<Match> matches = MatchProvider.getInstance().getAllMatches();
        // With no matches loaded, neither the waiting nor the flipper card is shown.
        if (matches.size() > 0) {
            Match first = matches.get(0);
            if (first.isFinished())
                itemList.add(new ListItem(null, ListItem.TYPE_DASHBOARD_FLIPPER));
            else
                itemList.add(new ListItem(first.getTimeInMillis(), ListItem.TYPE_DASHBOARD_WAITING));
        }

        for (Notice notice : NoticeProvider.getInstance().getAllNotice())
            itemList.add(new ListItem(notice, ListItem.TYPE_DASHBOARD_NOTICE));

        for (Feed feed : feeds)
            itemList.add(new ListItem(feed, ListItem.TYPE_DASHBOARD_FEED));

        String me = Util.getUserKey(context);
        User user = UserProvider.getInstance().getUser(me);
        Series series = SeriesProvider.getInstance().getActiveSeries();
        // Without an active series no new-league cards are offered.
        if (series != null) {
            for (String groupKey : user.Groups.keySet()) {
                Group group = GroupsProvider.getInstance().getGroup(groupKey);
                // A group still loading has no members yet, so it is skipped until it arrives.
                if (!group.members.containsKey(me))
                    continue;

                boolean loading = false, hasLeague = false, joined = false;
                for (String leagueKey : group.Leagues.keySet()) {
                    League league = LeagueProvider.getInstance().getLeague(leagueKey);
                    // A league still loading comes back as the dummy league with an empty key.
                    if (league.getKey().isEmpty())
                        loading = true;
                    else if (league.series.equals(series.getKey())) {
                        hasLeague = true;
                        if (user.Leagues.containsKey(leagueKey))
                            joined = true;
                    }
                }
                // A group admin (true) is offered to create a league, a member to join the
                // group's leagues of the series, which needs at least one to exist.
                boolean admin = group.members.get(me);
                if (!loading && !joined && (admin || hasLeague))
                    itemList.add(new ListItem(group, ListItem.TYPE_DASHBOARD_NEW_LEAGUE));
            }
        }

        // The list is always rebuilt, and the view is refreshed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_DASHBOARD_WAITING:
                return DashboardHolderWaiting.create(context, parent);
            case ListItem.TYPE_DASHBOARD_FLIPPER:
                return DashboardHolderFlipper.create(context, parent);
            case ListItem.TYPE_DASHBOARD_NOTICE:
                return DashboardHolderNotice.create(context, parent);
            case ListItem.TYPE_DASHBOARD_FEED:
                return DashboardHolderFeed.create(context, parent);
            case ListItem.TYPE_DASHBOARD_NEW_LEAGUE:
                return DashboardHolderNewLeague.create(context, parent);
        }
        // Returned for an unknown view type, which update() never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on update() pairing each view type with one object type: waiting a Long,
        // flipper none, notice a Notice, feed a Feed, new league a Group.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_DASHBOARD_WAITING:
                DashboardHolderWaiting.bind(holder, (Long) itemList.get(position).object);
                break;
            case ListItem.TYPE_DASHBOARD_FLIPPER:
                DashboardHolderFlipper.bind(holder);
                break;
            case ListItem.TYPE_DASHBOARD_NOTICE:
                DashboardHolderNotice.bind(holder, (Notice) itemList.get(position).object);
                break;
            case ListItem.TYPE_DASHBOARD_FEED:
                DashboardHolderFeed.bind(holder, (Feed) itemList.get(position).object);
                break;
            case ListItem.TYPE_DASHBOARD_NEW_LEAGUE:
                DashboardHolderNewLeague.bind(holder, (Group) itemList.get(position).object);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's view type is fixed when update() builds the row.
        return itemList.get(position).viewType;
    }
}
