package com.google.firebase.dynamiclinks;

// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not on the registry): the result of
// DynamicLink.Builder.buildShortDynamicLink().

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
