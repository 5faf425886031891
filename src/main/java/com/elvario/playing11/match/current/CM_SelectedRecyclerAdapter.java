/*
 * Lists which of a league's members have submitted a selection for a match, followed by one row of
 * chips for those who have not. Changes in SelectionProvider or UserProvider call update. It works
 * out the member set, moves each member who has a selection from the waiting map into itemList,
 * marks the earliest timestamp as the early bird and builds the waiting chips. The count and
 * view-type methods treat positions below itemList's size as selection rows and one extra trailing
 * position as the waiting row, whose chips are attached during bind.
 */
package com.elvario.playing11.match.current;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/***
 * Adapter for Already Selected Players type Match
 * Players selections are listed by joined Users with Timestamp
 * Earlybird - icon shown next to User who earliest made selection
 * Current user is highlighted
 * Users who are yet to make selection is also listed at the end
 */
public class CM_SelectedRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Observer {

    private final int VIEW_TYPE_SELECTED = 0;
    private final int VIEW_TYPE_WAITING = 1;

    private Context context;
    private Match match;
    /**
     * Only the key is kept, so each update reads the league's current state from LeagueProvider.
     */
    private String leagueKey;
    /**
     * Key of the member with the earliest selection; bind shows the early-bird icon only on the
     * row whose key matches it.
     */
    private String earlyBirdKey = "";

    private List<Selection> itemList;
    /**
     * Chip views built in update and attached to the waiting row's FlowLayout during bind.
     */
    private List<TextView> waitingTexts;

    public CM_SelectedRecyclerAdapter(Context context, Match match, League league) {
        this.context = context;
        this.match = match;
        leagueKey = league.getKey();
        itemList = new ArrayList<>();
        waitingTexts = new ArrayList<>();

        SelectionProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        League league = LeagueProvider.getInstance().getLeague(leagueKey);

        List<User> leagueUsers = new ArrayList<>();
        Map<String, Boolean> members = new HashMap<>();
        leagueUsers.clear();
        members.clear();

        // In a global league the member set is the current user's followings. The map values are
        // placeholders, since only containsKey is used below.
        if(league.isGlobal()) {
            UserProvider prov = UserProvider.getInstance();
            String userKey = Util.getUserKey(context);
            User user = prov.getUser(userKey);

            for (String fKey : user.toFollowingList()) {
                User following = prov.getUser(fKey);
                leagueUsers.add(following);
                members.put(fKey, false);
            }
        } else {
            leagueUsers = LeagueProvider.getInstance().getMembers(leagueKey);
            members = league.members;
        }

        String userKey = Util.getUserKey(context);

        // Starts with every member; the loop below removes members who have a selection, leaving
        // those still waiting.
        Map<String, User> waitingMembers = new HashMap<>();
        for (User user : leagueUsers)
            waitingMembers.put(user.key(), user);

        itemList.clear();
        long earlyBird = Long.MAX_VALUE;

        for(Selection selection : SelectionProvider.getInstance().getSelections(match)) {
            // Selections from users outside the member set are ignored.
            if(members.containsKey(selection.getKey())) {
                waitingMembers.remove(selection.getKey());
                itemList.add(selection);

                if(selection.getKey().equals(userKey)) {

                }

                // Strict less-than keeps the first of equal timestamps; for example, with ts 120,
                // 90, 90 the member seen first at 90 wins.
                if(selection.ts < earlyBird) {
                    earlyBird = selection.ts;
                    earlyBirdKey = selection.getKey();
                }
            }
        }

        // Global leagues show no early-bird icon.
        if(league.isGlobal())
            earlyBirdKey = "";

        waitingTexts.clear();
        for(Map.Entry<String, User> entry : waitingMembers.entrySet()) {
            TextView textView;
            // The current user's chip is labelled You and goes first. The others follow in HashMap
            // iteration order, which is not fixed.
            if(entry.getKey().equals(userKey)) {
                textView = Util.buildChipView(context, "You");
                waitingTexts.add(0, textView);
            } else {
                textView = Util.buildChipView(context, entry.getValue().name);
                waitingTexts.add(textView);
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = null;

        switch(viewType) {
            case VIEW_TYPE_SELECTED: {
                layout = LayoutInflater.from(context)
                        .inflate(R.layout.item_mc_selected, parent, false);
                return new SelectedViewHolder(layout);
            }
            case VIEW_TYPE_WAITING: {
                layout = LayoutInflater.from(context)
                        .inflate(R.layout.item_mc_waiting, parent, false);
                return new WaitingViewHolder(layout);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch(viewType) {
            case VIEW_TYPE_SELECTED: {
                if(position < itemList.size()) {
                    Selection selection = itemList.get(position);

                    SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
                    User selectionUser = UserProvider.getInstance().getUser(selection.getKey());

                    // Until the user is loaded the row shows the raw key. A later UserProvider
                    // change runs update, which rebinds the row with the name.
                    if (selectionUser != null)
                        viewHolder.name.setText(selectionUser.name);
                    else
                        viewHolder.name.setText(selection.getKey());

                    viewHolder.time.setText(DateUtil.getFormattedDateTime(selection.ts));
                    viewHolder.earlyBird.setVisibility(
                            selection.getKey().equals(earlyBirdKey) ? View.VISIBLE : View.GONE);

                    // The current user's row gets its own colours so that it stands out.
                    boolean isSelf = Util.getUserKey(context).equals(selection.getKey());
                    viewHolder.name.setTextColor(ContextCompat.getColor(context, isSelf ? R.color.color_00 : R.color.color_bg_700));
                    viewHolder.time.setTextColor(ContextCompat.getColor(context, isSelf ? R.color.color_00 : R.color.color_bg_400));
                    viewHolder.background.setBackgroundColor(ContextCompat.getColor(context, isSelf ? R.color.color_18 : R.color.color_00));
                }
                break;
            }
            case VIEW_TYPE_WAITING: {
                WaitingViewHolder viewHolder = (WaitingViewHolder) holder;
                // Clearing first detaches chips from the previous binding, since a view can have
                // only one parent and a recycled holder would otherwise keep stale chips.
                viewHolder.layout.removeAllViews();

                for(TextView textView : waitingTexts)
                    viewHolder.layout.addView(textView);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the selections is the single waiting row.
        if(position < itemList.size())
            return VIEW_TYPE_SELECTED;
        else
            return VIEW_TYPE_WAITING;
    }

    @Override
    public int getItemCount() {
        int count = itemList.size();
        // The waiting row is counted only when someone is still waiting; for example, 3 selections
        // and 2 waiting members give 4 items.
        if(waitingTexts.size() > 0)
            count++;
        return count;
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView time;
        public ImageView earlyBird;
        public LinearLayout background;

        public SelectedViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.selected_user_name);
            time = (TextView) view.findViewById(R.id.selected_time);
            earlyBird = (ImageView) view.findViewById(R.id.selected_early_bird);
            background = (LinearLayout) view.findViewById(R.id.background);
        }
    }

    private class WaitingViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout layout;

        public WaitingViewHolder(View view) {
            super(view);
            layout = (FlowLayout) view.findViewById(R.id.item_list);
            TextView title = (TextView) view.findViewById(R.id.item_title);
            title.setText("Waiting...");
        }
    }
}
