/*
 * Static helpers that read and write one user's pick for a match at
 * Data/<series>/Selection/<matchKey>/<userKey>. A read attaches a live listener and returns it to
 * the caller, who later removes it through removeMySelection with the same match key. Writes
 * either replace the whole node for the signed-in user or set its three fields for any given user.
 */
package com.elvario.playing11.provider;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.Calendar;
import java.util.TimeZone;

public class MySelectionProvider {

    /**
     * The callback fires now and on every later change until the returned listener is passed to
     * removeMySelection, which the caller does when it no longer shows the selection.
     */
    public static ValueEventListener requestMySelection(Context context, String matchKey, MySelectionCallback callback) {
        // The path depends on the signed-in user's key, so requesting and removing must resolve
        // the same user.
        String uid = Util.getUserKey(context);
        return FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Selection").child(matchKey).child(uid).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null when nothing is stored yet; the callback then receives null and must handle
                // that case.
                Selection selection = dataSnapshot.getValue(Selection.class);
                if (selection != null) {
                    selection.setKey(dataSnapshot.getKey());
                }
                if (callback != null) {
                    callback.onSelectionUpdate(selection);
                }
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static void removeMySelection(Context context, String matchKey, ValueEventListener listener) {
        // The listener is removed from the exact path it was added to, so a different matchKey or
        // user leaves it attached.
        FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Selection").child(matchKey).child(Util.getUserKey(context)).removeEventListener(listener);
    }

    /**
     * Replaces the whole node with the two player keys and the current time in epoch milliseconds,
     * and returns the new Selection without waiting for the write to finish. p1 and p2 must be
     * non-null.
     */
    public static Selection submitMySelection(Context context, String matchKey, Player p1, Player p2) {
        Selection selection = new Selection();
        selection.pid1 = p1.getKey();
        selection.pid2 = p2.getKey();
        selection.ts = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Selection").child(matchKey).child(Util.getUserKey(context)).setValue(selection);
        return selection;
    }

    /**
     * Three separate child writes, so they are not atomic, and any other fields on the node are
     * left untouched.
     */
    public static void updateSelectionFor(String matchKey, String userKey, String pid1, String pid2, long timestamp) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Selection").child(matchKey).child(userKey);
        reference.child("pid1").setValue(pid1);
        reference.child("pid2").setValue(pid2);
        reference.child("ts").setValue(timestamp);
    }

    /**
     * Receives the parsed Selection, or null when the node is empty.
     */
    public interface MySelectionCallback {
        public void onSelectionUpdate(Selection selection);
    }
}
