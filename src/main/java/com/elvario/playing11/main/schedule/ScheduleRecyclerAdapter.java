/*
 * Builds the schedule list. On each notification from MatchProvider or PlayerProvider, update
 * rebuilds the rows from all matches, putting a date header before each new day and choosing the
 * match row type from the match's state. For ongoing and locked matches it also subscribes to the
 * user's selection through MySelectionProvider, keeps the latest one per match key, and rebinds
 * when one arrives. After rebuilding it scrolls to the date header of the nearest match still in
 * play. release undoes the provider registrations and selection subscriptions, and the owning
 * screen calls it on destroy.
 */
package com.elvario.playing11.main.schedule;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.MySelectionProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.view.holder.DateHolder;
import com.elvario.playing11.view.holder.MatchLockHolder;
import com.elvario.playing11.view.holder.MatchNextHolder;
import com.elvario.playing11.view.holder.MatchOpenHolder;
import com.elvario.playing11.view.holder.MatchPastHolder;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    private Context context;
    /**
     * May be null; update then skips scrolling.
     */
    private RecyclerView recyclerView;
    private List<ListItem> itemList;
    /**
     * Latest selection per match key, written by listener callbacks and read when binding open and
     * locked rows. A key with no answer yet binds as null.
     */
    private Map<String, Selection> selections = new HashMap<>();
    /**
     * The selection listeners of the last update, by match key; the next update replaces them.
     */
    private Map<String, ValueEventListener> selectionListeners = new HashMap<>();

    /**
     * Nothing is built here; rows appear only once a provider notifies update.
     */
    public ScheduleRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.itemList = new ArrayList<>();
        MatchProvider.getInstance().addObserver(this);
        PlayerProvider.getInstance().addObserver(this);
    }

    /** Stops following the providers and my selections; the screen calls it when it is destroyed. */
    public void release() {
        MatchProvider.getInstance().deleteObserver(this);
        PlayerProvider.getInstance().deleteObserver(this);
        for (Map.Entry<String, ValueEventListener> entry : selectionListeners.entrySet())
            MySelectionProvider.removeMySelection(context, entry.getKey(), entry.getValue());
        selectionListeners.clear();
    }

    @Override
    public void update(Observable observable, Object o)
    {
        itemList.clear();
        // Dropping the old subscriptions first keeps at most one listener per match, since every
        // ongoing or locked match is subscribed again below.
        for (Map.Entry<String, ValueEventListener> entry : selectionListeners.entrySet())
            MySelectionProvider.removeMySelection(context, entry.getKey(), entry.getValue());
        selectionListeners.clear();
        // position always equals itemList.size(): it rises once per date header and once per
        // match, and every match adds exactly one row. datePos is the index of the current day's
        // header.
        int position = 0, nearestMatchPos = Integer.MAX_VALUE, datePos = Integer.MAX_VALUE;
        long nearestMatchTime = Long.MAX_VALUE, matchDay = 0;
        for (Match match: MatchProvider.getInstance().getAllMatches())
        {
            // matchDay then holds the time of the match that opened the current header, so
            // consecutive matches on the same day share one header.
            if (!DateUtil.isSameDay(matchDay, match.getTimeInMillis())) {
                matchDay = match.getTimeInMillis();
                itemList.add(new ListItem(matchDay, ListItem.TYPE_SCHEDULE_DATE));
                datePos = position;
                position++;
            }
            // States are tested in this order, so an upcoming match is never shown as completed,
            // and a match that fits none of the three becomes a locked row.
            if (match.isUpcoming()) {
                itemList.add(new ListItem(match, ListItem.TYPE_SCH_MATCH_NEXT));
            } else if (match.isCompleted()) {
                itemList.add(new ListItem(match, ListItem.TYPE_SCH_MATCH_PAST));
            }
            else if (match.isOngoing()) {
                itemList.add(new ListItem(match, ListItem.TYPE_SCH_MATCH_OPEN));
                // The callback captures this match's key; it stores the selection and refreshes
                // the whole list.
                selectionListeners.put(match.getKey(), MySelectionProvider.requestMySelection(context, match.getKey(), selection -> {
                    selections.put(match.getKey(), selection);
                    notifyDataSetChanged();
                }));
            } else {
                itemList.add(new ListItem(match, ListItem.TYPE_SCH_MATCH_LOCK));
                selectionListeners.put(match.getKey(), MySelectionProvider.requestMySelection(context, match.getKey(), selection -> {
                    selections.put(match.getKey(), selection);
                    notifyDataSetChanged();
                }));
            }

            // remember the date header of the earliest match that is not over yet
            if ((!match.isFinished() || match.isTodayMatch()) && match.getTimeInMillis()+RemoteConfig.getInstance().matchLive_ms()<nearestMatchTime) {
                nearestMatchTime = match.getTimeInMillis();
                nearestMatchPos = datePos;
            }
            position++;
        }

        // nearestMatchPos stays Integer.MAX_VALUE when no match qualifies, and the size check then
        // skips scrolling.
        if (recyclerView!=null && nearestMatchPos<itemList.size())
            recyclerView.scrollToPosition(nearestMatchPos);

        // Refreshes on every update, also while the app is in the background.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_SCH_MATCH_NEXT:
                return MatchNextHolder.create(context, parent);
            case ListItem.TYPE_SCH_MATCH_OPEN:
                return MatchOpenHolder.create(context, parent);
            case ListItem.TYPE_SCH_MATCH_LOCK:
                return MatchLockHolder.create(context, parent);
            case ListItem.TYPE_SCH_MATCH_PAST:
                return MatchPastHolder.create(context, parent);
            case ListItem.TYPE_SCHEDULE_DATE:
                return DateHolder.create(context, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Open and locked rows get their stored selection, which is null until the first callback
        // for that match arrives.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_SCH_MATCH_NEXT:
                MatchNextHolder.bind(holder, (Match)itemList.get(position).object);
                break;
            case ListItem.TYPE_SCH_MATCH_OPEN: {
                Match match = (Match) itemList.get(position).object;
                MatchOpenHolder.bind(holder, match, selections.get(match.getKey()));
                break;
            }
            case ListItem.TYPE_SCH_MATCH_LOCK: {
                Match match = (Match) itemList.get(position).object;
                MatchLockHolder.bind(holder, match, selections.get(match.getKey()));
                break;
            }
            case ListItem.TYPE_SCH_MATCH_PAST:
                MatchPastHolder.bind(holder, (Match)itemList.get(position).object);
                break;
            case ListItem.TYPE_SCHEDULE_DATE:
                // The object is the time in milliseconds of the day's first match, stored as a
                // Long by update.
                DateHolder.bind(holder, (Long) itemList.get(position).object);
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
