package com.fenrivex.cutter.music.ringtone.proapp;

import android.content.Context;

/**
 * Stand-in for the interstitial ad manager: the ad service is not part of this build, so no ad
 * loads and showAd shows nothing.
 */
public class AdMobInterstitialManager {

    public void initialize(Context context) {
    }

    public void showAd() {
    }
}
