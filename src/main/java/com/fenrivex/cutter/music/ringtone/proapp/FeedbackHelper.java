/*
 * Builds a mail intent whose subject is the feedback label, a colon and the app name, and starts
 * it. If no app can handle it, a short toast appears instead.
 */
package com.fenrivex.cutter.music.ringtone.proapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenrivex.cutter.music.ringtone.R;

/**
 * Opens the user's mail app to write to the developer about the app.
 */
public class FeedbackHelper {
    public static void open(Activity activity) {
        // ACTION_SENDTO with a bare "mailto:" offers only mail apps, and no recipient is filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback) + ": " + activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
