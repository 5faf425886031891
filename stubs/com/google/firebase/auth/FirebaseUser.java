package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseUser (not on the registry): the signed-in account, as
// FirebaseAuth.getCurrentUser() gives it.

import android.net.Uri;

/**
 * Only three of the SDK class's getters; getUid() and the others are absent.
 */
public abstract class FirebaseUser {

    public abstract String getEmail();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
