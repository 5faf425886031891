/*
 * Keeps every notice under Data/Notice in memory, rebuilding the map on each snapshot and then
 * notifying observers; getAllNotice hands them out as a new list.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeProvider extends BaseProvider {
    static NoticeProvider instance;
    /**
     * Contents come only from the latest snapshot.
     */
    Map<String, Notice> noticeMap = new HashMap<>();

    private NoticeProvider() {
        FirebaseDatabase.getInstance().getReference().child("Data").child("Notice").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first because each snapshot holds the full node, so deleted notices drop
                // out.
                noticeMap.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Notice notice = snapshot.getValue(Notice.class);
                        // Children whose key contains the text dummy are left out of the map.
                        if (!snapshot.getKey().contains("dummy")) {
                            noticeMap.put(snapshot.getKey(), notice);
                        }
                    } catch (DatabaseException e) {
                    }
                }
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static NoticeProvider getInstance() {
        if (instance == null) {
            instance = new NoticeProvider();
        }
        return instance;
    }

    /**
     * The order follows HashMap iteration and is unspecified, so callers that need an order must
     * sort the list themselves.
     */
    public List<Notice> getAllNotice() {
        List<Notice> list = new ArrayList<>();
        for (Map.Entry<String, Notice> e : noticeMap.entrySet()) {
            list.add(e.getValue());
        }
        return list;
    }

}
