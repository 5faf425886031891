package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DatabaseException (not on the registry): the unchecked
// exception for invalid paths and keys and for values that cannot be written or converted.

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
