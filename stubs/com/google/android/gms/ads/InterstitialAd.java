package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK's full-screen ad; see MobileAds. It never loads. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
