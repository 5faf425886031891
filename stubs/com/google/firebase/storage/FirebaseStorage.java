package com.google.firebase.storage;

// Stand-in for Firebase Storage's FirebaseStorage (not on the registry): objects are the files
// under the local folder named by the system property "playing11.storage"; the bucket of a
// "gs://<bucket>/<path>" URL is not checked.

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** "gs://bucket/Images/a.png" refers to the object "Images/a.png". */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        // Unlike Firebase, a malformed URL is not rejected here.
        String rest = fullUrl.substring(fullUrl.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
