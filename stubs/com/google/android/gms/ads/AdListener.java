package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad listener; see MobileAds. No ad loads, so none is called. */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
