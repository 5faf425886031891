package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseAuth (not on the registry): the signed-in account comes from
// the system properties "playing11.account.email" (unset or empty: signed out),
// "playing11.account.name" and "playing11.account.photo" (a Uri). signOut() clears the email.

import android.net.Uri;

/**
 * Sign-in comes only from system properties, not the SDK's stored sign-in state.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private static class AccountUser extends FirebaseUser {
        private final String email, displayName;
        private final Uri photoUrl;

        AccountUser(String email, String displayName, Uri photoUrl) {
            this.email = email;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl;
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("playing11.account.email");
        if (email == null || email.isEmpty()) {
            return null;
        }
        String photo = System.getProperty("playing11.account.photo");
        return new AccountUser(email, System.getProperty("playing11.account.name"),
                photo == null || photo.isEmpty() ? null : Uri.parse(photo));
    }

    public void signOut() {
        System.clearProperty("playing11.account.email");
    }
}
