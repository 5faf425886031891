/*
 * Loads users by key on demand and returns a shared placeholder until a record arrives. Each
 * loaded user gets an accent colour from a resource array, in round-robin order. create must run
 * before getInstance: it sets me before the constructor subscribes to that user, and it loads the
 * colours the callback reads. When the current user's record arrives, each of its groups is
 * requested from GroupsProvider.
 */
package com.elvario.playing11.provider;

import android.content.Context;
import android.graphics.Color;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProvider extends BaseProvider{
    private static UserProvider instance;
    /**
     * Set by create; the constructor reads it to request the current user.
     */
    private static String me = "";
    /**
     * Returned by getUser while a record is loading; create sets its name.
     */
    public static User dummyUser = new User();
    private String[] allColors;

    private HashMap<String, User> users = new HashMap<>();
    List<String> requestQueue = new ArrayList<>();
    /**
     * Shared counter advanced before use, so with 5 colours users get indices 1, 2, 3, 4, 0. Each
     * update of the same user advances it again, so a user's accent can change between events.
     */
    private int colorIndex  = 0;
    private UserProvider() {
        requestUser(me);
    }

    public static void create(Context context) {
        dummyUser.name = "•••";
        me = Util.getUserKey(context);
        // getInstance here constructs the instance, using the me set just above; allColors is
        // assigned right after.
        getInstance().allColors = context.getResources().getStringArray(R.array.colors);
    }
    private void requestUser(final String key) {
        requestQueue.add(key);
        FirebaseDatabase.getInstance().getReference().child("Users").child(key)
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        // Records without an email are not cached, so getUser keeps returning
                        // dummyUser for them.
                        if(user != null && user.email != null) {
                            // assigning accent color to user
                            colorIndex = (colorIndex + 1) % allColors.length;
                            user.accent = Color.parseColor(allColors[colorIndex]);

                            users.put(user.key(), user);
                            if(me.equals(user.key())) {
                                // Request for Groups of user
                                for (String gKey: user.Groups.keySet())
                                    GroupsProvider.getInstance().getGroup(gKey);
                            }
                        }
                    } catch (DatabaseException ignored) {
                    }
                    // The key comes from the snapshot, which matches the key that was requested.
                    // It leaves the queue only once the user is cached; otherwise its listener
                    // stays the only one for that key.
                    if (users.containsKey(dataSnapshot.getKey())) requestQueue.remove(dataSnapshot.getKey());
                    setChanged();
                    notifyObservers();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
    }

    public static UserProvider getInstance() {
        if(instance == null)
            instance = new UserProvider();
        return instance;
    }

    /**
     * Returns dummyUser instead of null until the record is cached; the first call for a key
     * starts its listener, and observers are notified when it arrives.
     */
    public User getUser(String key) {
        if (users.containsKey(key))
            return users.get(key);
        else {
            if(!requestQueue.contains(key))
                requestUser(key);
        }
        return dummyUser;
    }
}
