package com.google.firebase.dynamiclinks;

// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (not on the registry; the service has
// been shut down): links are built locally as <domain prefix>?link=<long link>&apn=..&amv=.., and
// an intent carrying such a link gives back its long link.

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private static class LocalDynamicLinks extends FirebaseDynamicLinks {

        /** Null result when the intent has no data; else the "link" parameter or the data itself. */
        @Override
        public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
            Uri data = intent.getData();
            if (data == null) {
                return Tasks.forResult(null);
            }
            String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
            // Unlike Firebase, any intent data counts as a link here, even a URI that is not a
            // dynamic link.
            return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
        }

        @Override
        public DynamicLink.Builder createDynamicLink() {
            return new DynamicLink.Builder();
        }
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new LocalDynamicLinks();
        }
        return instance;
    }

    public abstract Task<PendingDynamicLinkData> getDynamicLink(Intent intent);

    public abstract DynamicLink.Builder createDynamicLink();
}
