/*
 * Loads groups from the Groups node by key on demand and caches them, notifying observers whenever
 * any requested group changes. Looking up an unknown key attaches one listener and returns a
 * placeholder that holds only the key; observers query again once the real group arrives. Member
 * lists are resolved through UserProvider.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Group;
import com.elvario.playing11.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsProvider extends BaseProvider {
    private static GroupsProvider instance;
    /**
     * Loaded groups by key; listeners stay attached, so later changes overwrite the cached entry.
     */
    private Map<String, Group> groupMap = new HashMap<>();
    /**
     * Keys that have a listener but no cached group yet; checked by getGroup so repeated misses
     * attach no second listener.
     */
    private List<String> requestQueue = new ArrayList<>();

    private GroupsProvider() {
    }

    private void requestGroup(String key) {
        requestQueue.add(key);
        FirebaseDatabase.getInstance().getReference().child("Groups").child(key).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Group group = dataSnapshot.getValue(Group.class);
                    if (group != null) {
                        group.setKey(dataSnapshot.getKey());
                        groupMap.put(dataSnapshot.getKey(), group);
                    }
                } catch (DatabaseException e) {
                }
                // The key leaves the queue only once the group is cached; an absent or unparsable
                // group keeps it, so its listener stays the only one for that key.
                if (groupMap.containsKey(dataSnapshot.getKey())) requestQueue.remove(dataSnapshot.getKey());
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static GroupsProvider getInstance() {
        if (instance == null) {
            instance = new GroupsProvider();
        }
        return instance;
    }

    /**
     * For example, the first getGroup("g1") queues the key, attaches a listener and returns a
     * placeholder; a second call before the load only returns another placeholder.
     */
    public Group getGroup(String key) {
        if (groupMap.containsKey(key)) {
            return groupMap.get(key);
        }
        if (!requestQueue.contains(key)) {
            requestGroup(key);
        }
        // A new placeholder on every miss, so callers may set fields on it without affecting the
        // cache.
        Group placeholder = new Group();
        placeholder.setKey(key);
        return placeholder;
    }


    /**
     * Returns an empty list for a group not yet cached and does not start a load. Users that
     * UserProvider returns as null are skipped, and each returned User gets its admin flag from
     * the group's member map value.
     */
    public List<User> getMembers(String key) {
        List<User> members = new ArrayList<>();
        if (groupMap.containsKey(key)) {
            Group group = groupMap.get(key);
            UserProvider userProvider = UserProvider.getInstance();
            for (Map.Entry<String, Boolean> entry : group.members.entrySet()) {
                User user = userProvider.getUser(entry.getKey());
                if (user != null) {
                    user.admin = entry.getValue();
                    members.add(user);
                }
            }
        }
        return members;
    }

}
