/*
 * Lists the signed-in user's groups and opens GroupActivity for a tapped group. onCreate attaches
 * MyGroupRecyclerAdapter, which shares the activity's itemList, and registers a
 * RecyclerViewObserver with the empty view. It then fills the list by looking up each key of
 * user.Groups in GroupsProvider. The same fill runs again and notifies the adapter whenever
 * GroupsProvider notifies, and the observer is removed in onDestroy.
 */
package com.elvario.playing11.main.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.GroupsProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MyGroupsActivity extends AppBaseActivity {
    /**
     * The adapter holds this same list reference, so clearing and adding here is what changes the
     * display; replacing the list object would disconnect them.
     */
    List<Group> itemList;
    /**
     * Kept in a field so onDestroy removes exactly the instance that was registered.
     */
    Observer groupsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        itemList = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final RecyclerView.Adapter adapter = new MyGroupRecyclerAdapter(this, itemList);
        recyclerView.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));

        // The user is fetched once and captured; every refresh reads Groups from this same object.
        final User user = UserProvider.getInstance().getUser(Util.getUserKey(this));
        groupsObserver = (Observable o, Object arg) -> {
            itemList.clear();
            // Row order follows the key iteration order of user.Groups.
            for (String key : user.Groups.keySet()) {
                Group g = GroupsProvider.getInstance().getGroup(key);
                // A key GroupsProvider cannot resolve still yields an entry; the adapter leaves
                // such rows unfilled and without a click handler.
                itemList.add(g);
            }

            adapter.notifyDataSetChanged();
        };
        GroupsProvider.getInstance().addObserver(groupsObserver);

        // This first fill happens in onCreate before any layout pass, so the adapter reads the
        // filled list on its first layout without a notification.
        itemList.clear();
        for (String key : user.Groups.keySet()) {
            Group g = GroupsProvider.getInstance().getGroup(key);
            itemList.add(g);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer so GroupsProvider stops calling into this destroyed activity.
        GroupsProvider.getInstance().deleteObserver(groupsObserver);
        super.onDestroy();
    }

    /**
     * An inner class, so the click handler can use the activity's getApplication() and
     * startActivity().
     */
    public class MyGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<Group> itemList;

        public MyGroupRecyclerAdapter(Context context, List<Group> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
            return new MatchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MatchViewHolder viewHolder = (MatchViewHolder) holder;
            final Group group = itemList.get(position);
            if (group != null) {
                viewHolder.name.setText(group.title);
                // Concatenating with "" turns the count into text, which keeps setText from
                // treating the int as a resource id.
                viewHolder.size.setText("" + group.members.size());

                viewHolder.layout.setOnClickListener(v -> {
                    Intent intent = new Intent(getApplication(), GroupActivity.class);
                    // GroupActivity receives the group's key under the GROUP_ID extra.
                    intent.putExtra("GROUP_ID", group.getKey());
                    startActivity(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private class MatchViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView size;
            View layout;

            MatchViewHolder(View view) {
                super(view);
                this.size = view.findViewById(R.id.group_size);
                this.name = view.findViewById(R.id.group_name);
                this.layout = view.findViewById(R.id.group_layout);
            }
        }
    }
}
