package com.fenrivex.cutter.music.ringtone.proapp;

import android.content.Context;

/**
 * Stand-in for the interstitial ad shown before a tool opens: the ad service is not part of this
 * build, so it is never active and runs the deferred action at once.
 */
public class InterstitialAdHelper {

    public void initialize(Context context) {
    }

    public boolean isActive() {
        return false;
    }

    public void runAfter(Runnable action) {
        action.run();
    }

    public void destroyAd() {
    }
}
