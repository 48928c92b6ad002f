/*
 * Shows the settings screen defined in R.xml.preferences, with a toolbar added on top in
 * onPostCreate. onCreate wires the video list to VideoPreferenceListener, which writes the chosen
 * value itself. It also points the policy entry and three promotion entries at web or store pages,
 * and fills about_build with the installed versionName. The activity registers as a
 * shared-preference listener, but its change handler is empty.
 */
package com.fenrivex.cutter.music.ringtone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;

public class PreferencesActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On KitKat and later the status bar is made translucent, as in MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The video key must be a ListPreference in the XML, or this cast throws.
        ListPreference videoPref = (ListPreference)findPreference("video");
        videoPref.setOnPreferenceChangeListener(new VideoPreferenceListener());

        Preference policyPref = findPreference("policy");
        policyPref.setOnPreferenceClickListener(new PolicyClickListener());

        findPreference("music").setIcon(R.drawable.music);
        findPreference("photo").setIcon(R.drawable.selfie);
        findPreference("file").setIcon(R.drawable.file);
        // Returning false from a click listener lets the preference's default click handling run
        // after the store page is opened.
        findPreference("music").setOnPreferenceClickListener(preference -> {
            Intent share = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=mp3.musicplayer.audioplayer"));
            startActivity(share);
            return false;
        });
        findPreference("photo").setOnPreferenceClickListener(preference -> {
            Intent share = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=photoeditor.photo.editor.photodirector"));
            startActivity(share);
            return false;
        });
        findPreference("file").setOnPreferenceClickListener(preference -> {
            Intent share = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=filemanager.fileexplorer.manager"));
            startActivity(share);
            return false;
        });
        try {
            // Flags 0 ask only for basic package data, which includes versionName.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            findPreference("about_build").setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // PreferenceActivity has no action bar of its own, so a toolbar is inserted above the list.
        LinearLayout root =  (LinearLayout)getListView().getParent().getParent().getParent();
        // Inflated with attachToRoot false so root supplies layout params, then added at index 0
        // so it sits above the list.
        LinearLayout bar =  (LinearLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
        root.addView(bar, 0);
        Toolbar actionBar =  (Toolbar) bar.findViewById(R.id.main_toolbar);
        actionBar.setTitle(R.string.action_settings);

        actionBar.setNavigationOnClickListener(view -> finish());
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    class VideoPreferenceListener implements ListPreference.OnPreferenceChangeListener {
        /**
         * newValue is cast to String, as ListPreference entry values are strings; returning true
         * also lets the preference store the value.
         */
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("video", (String) newValue);
            MediaUtils.commitPreferences(prefsEditor);
            return true;
        }
    }

    class PolicyClickListener implements Preference.OnPreferenceClickListener {
        public boolean onPreferenceClick(Preference preference) {
            Intent intent_policy = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://privacy-policy.example/"));
            startActivity(intent_policy);
            // Returning false leaves the click unconsumed after the browser opens the policy page.
            return false;
        }
    }


}
