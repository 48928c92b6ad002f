package com.fenrivex.cutter.music.ringtone;

import android.app.Application;
import android.util.Log;

import com.fenrivex.cutter.music.ringtone.proapp.BillingManager;
import com.fenrivex.cutter.music.ringtone.settings.SettingsStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. It holds the settings store, sets up the image loader and restores the premium
 * state through BillingManager once at start-up.
 */
public class AppConfig extends Application {
    private static AppConfig instance;
    private static SettingsStore prefs;

    public static AppConfig getInstance() {
        return instance;
    }

    public static SettingsStore getPrefs() {
        return prefs;
    }

    public void logException(Exception e) {
        Log.e(AppConfig.class.getSimpleName(), String.valueOf(e.getMessage()), e);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = new SettingsStore(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new BillingManager(this).initBilling();
    }
}
