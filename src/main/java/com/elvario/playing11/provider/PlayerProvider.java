/*
 * Loads players from Data/Players by key on demand, caching each one with a storage reference to
 * its image, and notifies observers on every change to any requested player. The first lookup of
 * an unknown key attaches one listener and returns Player.dummy until the player arrives.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerProvider extends BaseProvider {
    static PlayerProvider instance;
    Map<String, Player> players = new HashMap<>();
    List<String> requestQueue = new ArrayList<>();
    /**
     * Shared storage client used to build each player's image reference.
     */
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    /**
     * Image folder prefix built once, using the series current at construction; the player key
     * plus .png is appended to it.
     */
    String dpUrl = "gs://YOUR_PROJECT_ID.appspot.com/Images/" + RemoteConfig.getInstance().series() + "/Players/";

    private PlayerProvider() {
    }

    private void requestPlayer(String key) {
        requestQueue.add(key);
        // The listener stays attached after loading, so later edits replace the cached player and
        // notify again.
        FirebaseDatabase.getInstance().getReference().child("Data").child("Players").child(key).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Player player = dataSnapshot.getValue(Player.class);
                    if (player != null) {
                        // This only builds a reference to the storage object and downloads
                        // nothing.
                        player.iconRef = firebaseStorage.getReferenceFromUrl(dpUrl + dataSnapshot.getKey() + ".png");
                        player.setKey(dataSnapshot.getKey());
                        players.put(dataSnapshot.getKey(), player);
                    }
                } catch (DatabaseException e) {
                }
                // The key leaves the queue only once the player is cached; a missing or
                // unparsable player keeps it, so its listener stays the only one for that key.
                if (players.containsKey(dataSnapshot.getKey())) requestQueue.remove(dataSnapshot.getKey());
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static PlayerProvider getInstance() {
        if (instance == null) {
            instance = new PlayerProvider();
        }
        return instance;
    }

    /**
     * Returns the cached player, or the shared Player.dummy while it loads; a key already in
     * requestQueue is not requested again.
     */
    public Player getPlayer(String key) {
        if (players.containsKey(key)) {
            return players.get(key);
        }
        if (!requestQueue.contains(key)) {
            requestPlayer(key);
        }
        return Player.dummy;
    }

}
