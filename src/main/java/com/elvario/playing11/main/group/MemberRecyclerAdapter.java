/*
 * Shows a group's members as one list row that holds the whole name-sorted member list, rebuilt
 * whenever the groups or user provider notifies. update() refreshes the group and sorts its
 * members. It then records whether the signed-in user is an admin and adds a single
 * TYPE_GRP_MEMBERS item. MembersViewHolder's nested list then displays the individual users.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.ListItem;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.holder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer {
    private Context context;
    private List<ListItem> itemList;
    private Group group;
    /**
     * Read when a holder is created and fixed into it; a holder created earlier keeps the value it
     * was built with, because bind only passes the member list.
     */
    private boolean isAdmin = false;

    public MemberRecyclerAdapter(Context context, Group group) {
        this.context = context;
        itemList = new ArrayList<>();
        this.group = group;
        GroupsProvider.getInstance().addObserver(this);
        UserProvider.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        itemList.clear();

        this.group = GroupsProvider.getInstance().getGroup(group.getKey());
        List<User> members = GroupsProvider.getInstance().getMembers(group.getKey());

        // With no members, no row is added and the list stays empty.
        if (members.size() > 0) {
            // String.compareTo is case-sensitive, so for example "Zed" sorts before "amy".
            Collections.sort(members, (o1, o2) -> o1.name.compareTo(o2.name));
            for (User u : members) {
                // If the signed-in user is not among the members, isAdmin keeps whatever value it
                // had before this update.
                if (Util.getUserKey(context).equals(u.key())) {
                    isAdmin = u.admin;
                }
            }
            // The whole sorted list becomes the object of one item rather than one item per
            // member.
            itemList.add(new ListItem(members, ListItem.TYPE_GRP_MEMBERS));
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                return TitleHolder.create(context, parent);
            case ListItem.TYPE_GRP_MEMBERS:
                // The group key and current admin flag are passed at creation; later binds cannot
                // change them for this holder.
                return MembersViewHolder.create(context, parent, group.getKey(), isAdmin);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ListItem.TYPE_TITLE:
                TitleHolder.bind(holder, (String) itemList.get(position).object, ContextCompat.getColor(context, R.color.color_bg_050));
                break;
            case ListItem.TYPE_GRP_MEMBERS:
                // The object of a members row is always the List<User> stored in update().
                MembersViewHolder.bind(holder, (List<User>) itemList.get(position).object);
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
