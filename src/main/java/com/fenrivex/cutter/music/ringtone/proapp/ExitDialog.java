package com.fenrivex.cutter.music.ringtone.proapp;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenrivex.cutter.music.ringtone.R;

/**
 * The exit dialog shown beside a loaded native ad. The ad itself is not part of this build (see
 * NativeAdHolder), so the dialog only asks whether to leave.
 */
public class ExitDialog {

    public static void show(Activity activity, NativeAdHolder holder) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
