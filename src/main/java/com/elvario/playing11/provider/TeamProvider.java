/*
 * Loads the teams of the current series and orders each team's player keys by the numeric order
 * stored under Players. It attaches logo storage references and notifies observers after each
 * rebuild. getAllTeams returns the teams sorted by fn, and getColor parses a team's colour,
 * falling back to a default.
 */
package com.elvario.playing11.provider;

import android.graphics.Color;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeamProvider extends BaseProvider {

    static TeamProvider instance;
    FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
    /**
     * Built once, when the singleton is created, from the series that RemoteConfig returns then.
     */
    String dpUrl = "gs://app-storage.example/Images/" + RemoteConfig.getInstance().series() + "/Teams/";

    Map<String, Team> teams = new HashMap<>();

    public static TeamProvider getInstance() {
        if (instance == null)
            instance = new TeamProvider();
        return instance;
    }

    private TeamProvider() {
        // Subscribe Team of current series
        FirebaseDatabase.getInstance().getReference().child("Data")
                .child(RemoteConfig.getInstance().series()).child("Teams")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        teams.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                Team team = snapshot.getValue(Team.class);
                                // The deserialized list is discarded and rebuilt from the Players
                                // child.
                                team.pids.clear();
                                // Assigning proper order of player list as per list in server
                                int index = 0;
                                // This line creates needed empty slots
                                for (DataSnapshot playerSnapshot : snapshot.child("Players")
                                        .getChildren()) {
                                    // One placeholder for each player, so an order k in 1..n can
                                    // be set at index k - 1.
                                    team.pids.add("temp" + index);
                                    index++;
                                }
                                // This is assign pids at correct position as per List order is server
                                for (DataSnapshot playerSnapshot : snapshot.child("Players")
                                        .getChildren()) {
                                    try {
                                        // Example: A→2, B→1, C→2 gives the slots [temp0, temp1,
                                        // temp2]. A fills index 1 and B fills index 0. C finds
                                        // index 1 taken and is appended, giving [B, A, temp2, C],
                                        // and the cleanup below leaves [B, A, C].
                                        int order = Integer.parseInt(
                                                playerSnapshot.getValue().toString()) - 1;
                                        // An order already taken is appended instead of
                                        // overwriting.
                                        if (team.pids.get(order).startsWith("temp"))
                                            team.pids.set(order, playerSnapshot.getKey());
                                        else
                                            team.pids.add(playerSnapshot.getKey());
                                    }
                                    catch (NumberFormatException | IndexOutOfBoundsException e) {
                                        // A non-numeric order, or one outside 1..n, is appended
                                        // at the end.
                                        team.pids.add(playerSnapshot.getKey());
                                    }
                                }
                                // Removes the placeholders left unfilled when orders repeat or
                                // fall outside 1..n.
                                for (Iterator<String> it = team.pids.iterator(); it.hasNext(); )
                                    if(it.next().startsWith("temp"))
                                        it.remove();
                                // Only references are built here; the logo paths are Logo_Big and
                                // Logo_Small followed by the team key.
                                team.srLogoBig = firebaseStorage.getReferenceFromUrl(dpUrl
                                    + "Logo_Big/" + snapshot.getKey() + ".png");
                                team.srLogoSml = firebaseStorage.getReferenceFromUrl(dpUrl
                                        + "Logo_Small/" + snapshot.getKey() + ".png");
                                team.setKey(snapshot.getKey());
                                teams.put(snapshot.getKey(), team);
                            } catch (DatabaseException ignored) { }
                        }
                        setChanged();
                        notifyObservers();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Returns null for an unknown key.
     */
    public Team getTeam(String key) {
        return teams.get(key);
    }
    public List<Team> getAllTeams() {
        List<Team> list = new ArrayList<>();
        for (Map.Entry<String, Team> entry: teams.entrySet())
            list.add(entry.getValue());
        // sort as per FullName
        Collections.sort(list, new Comparator<Team>() {
            @Override
            public int compare(Team t1, Team t2) {
                // Ascending order by fn, using the case-sensitive String.compareTo.
                return t1.fn.compareTo(t2.fn);
            }
        });
        return list;
    }
    public int getColor(String key) {
        // Default returned for an unknown team, an empty clr, or a colour string that
        // Color.parseColor rejects.
        int color = Color.parseColor("#ECEFF1");
        if(teams.containsKey(key) && teams.get(key).clr.length() > 0) {
            try {
                color = Color.parseColor(teams.get(key).clr);
            }
            catch (IllegalArgumentException ignore) {}
        }
        return color;
    }

}
