package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DatabaseError (not on the registry): the error given
// to ValueEventListener.onCancelled. The in-process database has no permission rules, so it never
// cancels a listener.

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
