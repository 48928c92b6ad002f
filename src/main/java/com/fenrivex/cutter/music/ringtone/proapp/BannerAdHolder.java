package com.fenrivex.cutter.music.ringtone.proapp;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the banner ad: the ad service is not part of this build, so no banner ever loads
 * and the banner area stays hidden.
 */
public class BannerAdHolder {
    private final RelativeLayout wrapper;

    public BannerAdHolder(Activity activity, LinearLayout container, RelativeLayout wrapper) {
        this.wrapper = wrapper;
    }

    public void loadAd() {
        wrapper.setVisibility(View.GONE);
    }

    public void destroyAd() {
    }
}
