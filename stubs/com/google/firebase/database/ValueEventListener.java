package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's ValueEventListener (not on the registry): receives
// snapshots of a location on the main thread (see FirebaseDatabase).

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
