/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves: only the
 * members that ui/DisplayAd calls. It serves no ad: a load never completes, so isLoaded stays
 * false and DisplayAd shows its own ActivityInterstitial instead.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The request is ignored and nothing is fetched, whereas the SDK starts loading an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("No ad is loaded for " + adUnitId);
    }
}
