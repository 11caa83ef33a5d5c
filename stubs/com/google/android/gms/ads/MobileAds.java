/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members that ui/DisplayAd calls. There is no ad service to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
