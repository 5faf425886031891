/*
 * Builds a group's league timeline for a RecyclerView and rebuilds it whenever the league, groups
 * or user provider notifies. update() refreshes the group, requests each member from UserProvider
 * and collects the enabled leagues from group.Leagues. It sorts them by creation time and emits
 * alternating left and right rows between a "Season Winners" header and a "Created - <date>"
 * footer. Each row carries the League itself, which TimelineViewHolder turns into a winner tile.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TimelineRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
    private Context context;
    private Group group;
    private List<ListItem> itemList;

    public TimelineRecyclerAdapter(Context context, Group group) {
        this.context = context;
        this.group = group;
        itemList = new ArrayList<>();

        LeagueProvider.getInstance().addObserver(this);
        GroupsProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        itemList.clear();

        // The group is re-read by key so that members, Leagues and create_ms reflect the
        // provider's current data.
        this.group = GroupsProvider.getInstance().getGroup(group.getKey());
        for (String key : group.members.keySet()) {
            UserProvider.getInstance().getUser(key);
        }

        List<League> leagues = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : group.Leagues.entrySet()) {
            League l = LeagueProvider.getInstance().getLeague(e.getKey());
            // A league is included only when its flag in group.Leagues is true and the league
            // returned has a non-empty key.
            if (e.getValue() && !l.getKey().isEmpty()) {
                leagues.add(l);
                l.isActive();
            }
        }

        // Example: leagues created at 100 and 200 give Long.compare(200, 100) > 0 for (100, 200),
        // so the league from 200 comes first.
        if (leagues.size() > 0) {
            // Sorts by creation time, newest first.
            Collections.sort(leagues, (o1, o2) -> Long.compare(o2.create_ms, o1.create_ms));
            itemList.add(new ListItem("Season Winners", ListItem.TYPE_TITLE));
        }

        // The first (newest) league is placed left, the next right, alternating through the list.
        boolean left = true;
        for (League l : leagues) {
            itemList.add(new ListItem(l, (left) ? ListItem.TYPE_GRP_TIMELINE_LEFT : ListItem.TYPE_GRP_TIMELINE_RIGHT));
            left = !left;
        }

        if (leagues.size() > 0) {
            // The footer shows the group's creation date, and only when at least one league row
            // exists.
            itemList.add(new ListItem("Created - " + DateUtil.getFormattedDate(group.create_ms), ListItem.TYPE_TITLE));
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_GRP_TIMELINE_LEFT:
                return TimelineViewHolder.create(context, parent, true);
            case ListItem.TYPE_GRP_TIMELINE_RIGHT:
                return TimelineViewHolder.create(context, parent, false);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                // Title rows carry a String and always use the color_bg_050 background.
                TitleHolder.bind(holder, (String) itemList.get(position).object, ContextCompat.getColor(context, R.color.color_bg_050));
                break;
            case ListItem.TYPE_GRP_TIMELINE_LEFT:
            case ListItem.TYPE_GRP_TIMELINE_RIGHT:
                // Timeline rows hold the League added in update(), which the holder reads
                // directly.
                TimelineViewHolder.bind(holder, (League) itemList.get(position).object);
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
}
