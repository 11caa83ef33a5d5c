/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members that ui/DisplayAd calls.
 */
package com.google.android.gms.ads;

/** Told how an ad load ended; the stand-in only ever reports a failure. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
