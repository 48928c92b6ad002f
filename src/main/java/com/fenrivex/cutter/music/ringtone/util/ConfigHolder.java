/*
 * Holds an AdMobInterstitialManager reference in a public field that callers may read or replace.
 */
package com.fenrivex.cutter.music.ringtone.util;

import com.fenrivex.cutter.music.ringtone.proapp.AdMobInterstitialManager;

public class ConfigHolder {
    public AdMobInterstitialManager config;

    public ConfigHolder(AdMobInterstitialManager config) {
        this.config = config;
    }
}
