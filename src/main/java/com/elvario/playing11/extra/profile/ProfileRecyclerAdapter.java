/*
 * Feeds the profile screen by flattening the current user, their leagues and the action buttons
 * into a list of ListItem rows. Each row carries a view type that selects its holder class. The
 * constructor registers the adapter as an Observer of both LeagueProvider and UserProvider, and
 * every notification rebuilds the whole list in update. Rows run in this order: profile info,
 * active-series leagues under a title, past-series leagues under a title, a spacer, an optional
 * create-league action, and a share action. onCreateViewHolder and onBindViewHolder dispatch on
 * the view type to the matching holder's create and bind.
 */
package com.elvario.playing11.extra.profile;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.SpacerHolder;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ProfileRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {

    /**
     * Used for the current user's key, the super-user check and inflating holders.
     */
    private Context context;
    /**
     * Starts empty, so nothing shows until the first provider notification calls update.
     */
    private List<ListItem> itemList;

    public ProfileRecyclerAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();

        // From here on, a notification from either provider rebuilds the list; update ignores
        // which provider fired and any payload.
        LeagueProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        itemList.clear();

        User currentUser = UserProvider.getInstance().getUser(Util.getUserKey(context));
        // The info row is added even when the user is not found, in which case its object is null.
        itemList.add(new ListItem(currentUser, ListItem.TYPE_PROFILE_INFO));

        if (currentUser != null && currentUser.Leagues != null) {

            boolean activeLeagues = false;

            // Only entries whose flag is true count as membership. Leagues the provider has not
            // loaded yet are skipped and appear on a later rebuild. The title is added lazily, so
            // it appears only if at least one active league exists.
            for (Map.Entry<String, Boolean> userLeague : currentUser.Leagues.entrySet()) {
                League league = LeagueProvider.getInstance().getLeague(userLeague.getKey());

                if (userLeague.getValue() && league != null && league.series.equals(RemoteConfig.getInstance().series())) {
                    if (!activeLeagues) {
                        itemList.add(new ListItem("Active Series", ListItem.TYPE_TITLE));
                        activeLeagues = true;
                    }
                    itemList.add(new ListItem(league, ListItem.TYPE_PROFILE_LEAGUES));
                }
            }


            // A second pass over the same map collects leagues from other series so they can be
            // sorted before they are added; active rows keep the map's iteration order instead.
            List<League> pastLeagues = new ArrayList<>();

            for (Map.Entry<String, Boolean> userLeague : currentUser.Leagues.entrySet()) {
                League league = LeagueProvider.getInstance().getLeague(userLeague.getKey());

                if (userLeague.getValue() && league != null && !league.series.equals(RemoteConfig.getInstance().series())) {
                    pastLeagues.add(league);
                }
            }

            if (pastLeagues.size() > 0) {
                itemList.add(new ListItem("Past Series", ListItem.TYPE_TITLE));

                // Sorts in descending create_ms order.
                Collections.sort(pastLeagues, (l1, l2) -> Long.compare(l2.create_ms, l1.create_ms));
            }

            for (League league : pastLeagues) {
                itemList.add(new ListItem(league, ListItem.TYPE_PROFILE_LEAGUES));
            }
        }

        itemList.add(new ListItem(null, ListItem.TYPE_SPACER));

        // && binds tighter than ||, so a super user always gets the button, and other users get it
        // only while their entry count is below the configured maximum. The count includes entries
        // flagged false. Example: with a maximum of 5, 4 entries show the button and 5 hide it.
        if (currentUser.Leagues != null && currentUser.Leagues.size() < RemoteConfig.getInstance().maxLeaguesPerUser()
                || Util.isSuperUser(context)) {
            itemList.add(new ListItem(ProfileHolderAction.ACTION_CREATE_LEAGUE, ListItem.TYPE_PROFILE_ACTION));
        }

        itemList.add(new ListItem(ProfileHolderAction.ACTION_SHARE, ListItem.TYPE_PROFILE_ACTION));

        // The list is always rebuilt, and the view is refreshed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_PROFILE_INFO:
                return ProfileHolderInfo.create(context, parent);
            case ListItem.TYPE_PROFILE_LEAGUES:
                return ProfileHolderLeague.create(context, parent);
            case ListItem.TYPE_PROFILE_ACTION:
                return ProfileHolderAction.create(context, parent);
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_SPACER:
                return SpacerHolder.create(context, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spacer rows match no case and get no bind. The casts rely on update pairing each view
        // type with its matching object type; the action code unboxes from an Integer.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_PROFILE_INFO:
                ProfileHolderInfo.bind(holder, (User) itemList.get(position).object);
                break;
            case ListItem.TYPE_PROFILE_LEAGUES:
                ProfileHolderLeague.bind(holder, (League) itemList.get(position).object);
                break;
            case ListItem.TYPE_PROFILE_ACTION:
                ProfileHolderAction.bind(holder, (int) itemList.get(position).object);
                break;
            case ListItem.TYPE_TITLE:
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
        // The stored view type is also the value onCreateViewHolder switches on, so items and
        // holders stay paired.
        return itemList.get(position).viewType;
    }


}
