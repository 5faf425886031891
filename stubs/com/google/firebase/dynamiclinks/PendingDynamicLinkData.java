package com.google.firebase.dynamiclinks;

// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (not on the registry): the deep link
// that FirebaseDynamicLinks.getDynamicLink(Intent) found.

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
