/*
 * Turns a league's cached members into a flat row list for the league screen and rebuilds it on
 * each notification from UserProvider or LeagueProvider. update works out whether the current user
 * is an admin and sorts members by name. It places spacers around an add-member row, the member
 * rows and, for admins, a delete row. The view type of each ListItem picks the holder that
 * onCreateViewHolder inflates and onBindViewHolder fills.
 */
package com.elvario.playing11.league;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.MemberHolder;
import com.elvario.playing11.view.holder.SpacerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class LeagueRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Empty until the first provider notification, so a new adapter shows no rows.
     */
    private List<ListItem> itemList;
    private Context context;
    private OnActionCallback callback;

    private String leagueKey;
    /**
     * Taken from the current user's admin flag during update. It decides whether the delete row is
     * added and is passed to each member row.
     */
    private boolean isAdmin = false;
    private int numAdmins = 0;

    LeagueRecyclerAdapter(Context context, String leagueKey, OnActionCallback actionCallback) {
        super();

        this.context = context;
        this.leagueKey = leagueKey;
        callback = actionCallback;

        itemList = new ArrayList<>();

        UserProvider.getInstance().addObserver(this);
        LeagueProvider.getInstance().addObserver(this);
    }


    /**
     * Example: members Bo and Al, where Al is the current user and an admin, with a limit of 10,
     * give eight rows. They are spacer, add member, spacer, Al, Bo, spacer, delete league and
     * spacer. If Al were not an admin the last two would be missing, and at ten members the
     * add-member row is left out.
     */
    @Override
    public void update(Observable observable, Object o) {
        List<User> memberList = LeagueProvider.getInstance().getMembers(leagueKey);
        itemList.clear();

        String userKey = Util.getUserKey(context);
        numAdmins = 0;
        for (User user : memberList) {
            numAdmins += user.admin ? 1 : 0;
            if (user.key().equals(userKey)) {
                isAdmin = user.admin;
            }
        }

        // String.compareTo is case-sensitive, so a name starting with an uppercase letter sorts
        // before any lowercase one, for example Zed before al.
        Collections.sort(memberList, (u1, u2) -> u1.name.compareTo(u2.name));

        itemList.add(new ListItem(null, ListItem.TYPE_SPACER));

        // Add User Option
        if (memberList.size() < RemoteConfig.getInstance().maxMembersPerLeague())
            itemList.add(new ListItem(LeagueHolderAction.ACTION_ADD_MEMBER, ListItem.TYPE_LEAGUE_ACTION));

        itemList.add(new ListItem(null, ListItem.TYPE_SPACER));

        // list of members
        for (User user : memberList) {
            if (user == null) continue;

            itemList.add(new ListItem(user, ListItem.TYPE_LEAGUE_MEMBER));
        }

        itemList.add(new ListItem(null, ListItem.TYPE_SPACER));

        // Delete option for admins
        int actionType = 0;
        if (isAdmin)
            actionType = LeagueHolderAction.ACTION_DELETE_LEAGUE;

        // Zero stands for no action, so non-admins get no trailing action row or spacer.
        if (actionType > 0) {
            itemList.add(new ListItem(actionType, ListItem.TYPE_LEAGUE_ACTION));
            itemList.add(new ListItem(null, ListItem.TYPE_SPACER));
        }

        // Notified even while the app is inactive, so the list never shows rows it was not told of.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case ListItem.TYPE_LEAGUE_MEMBER:
                return MemberHolder.create(context, parent);

            case ListItem.TYPE_LEAGUE_ACTION:
                return LeagueHolderAction.create(context, parent);

            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ListItem.TYPE_LEAGUE_MEMBER:
                // The object cast matches what update stored for the view type: a User for member
                // rows, and for action rows a boxed action code unboxed by (int).
                MemberHolder.bind(holder, (User) itemList.get(position).object, leagueKey, isAdmin);
                break;

            case ListItem.TYPE_LEAGUE_ACTION:
                LeagueHolderAction.bind(holder, (int) itemList.get(position).object, callback, leagueKey);
                break;

            case ListItem.TYPE_SPACER:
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
     * Implemented by LeagueActivity; LeagueHolderAction calls these when an action area is tapped.
     */
    public interface OnActionCallback {

        void onDeleteLeague(String leagueKey);

        void onExitLeague(String leagueKey);

        void onAddMember();
    }

}
