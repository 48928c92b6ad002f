package com.fenrivex.cutter.music.ringtone.proapp;

import android.app.Activity;

/**
 * Stand-in for the native ad shown in the exit dialog: the ad service is not part of this build,
 * so no native ad ever loads.
 */
public class NativeAdHolder {

    public NativeAdHolder(Activity activity) {
    }

    public Object getNativeAd() {
        return null;
    }
}
