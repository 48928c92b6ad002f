package com.fenrivex.cutter.music.ringtone.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.fenrivex.cutter.music.ringtone.R;

import java.util.Date;

/**
 * Easy way to ask user to rate an application in Google Play
 */
public class RatingPrompt {

    private static final String PREF_KEY_LAUNCH_TIMES = "ES_KEY_LAUNCH_TIMES";
    private static final String PREF_KEY_FIRST_HIT_DATE = "ES_KEY_FIRST_HIT_DATE";
    private static final String PREF_KEY_WAS_RATED = "ES_KEY_WAS_RATED";
    private static final String PREF_KEY_NEVER_REMINDER = "ES_KEY_NEVER_REMINDER";

    Dialog dialog;
    Context context;

    SharedPreferences prefs;
    RatingCondition condition;

    public RatingPrompt(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ES_rating", Context.MODE_PRIVATE);
    }

    /**
     * Save the first launch date in shared preferences
     */
    private void saveFirstHitDate() {
        Date firstHitDate = new Date();
        prefs.edit().putLong(PREF_KEY_FIRST_HIT_DATE, firstHitDate.getTime()).apply();
    }

    /**
     * Check if should ask to rate the app
     * @return boolean true in case we need to ask for rating and false in opposite case
     */
    private boolean shouldShowRating() {
        boolean was_reminded = prefs.getBoolean(PREF_KEY_NEVER_REMINDER, false);
        if (was_reminded) {
            return false; // never remind
        }

        boolean was_rated = prefs.getBoolean(PREF_KEY_WAS_RATED, false);
        if (was_rated) {
            return false; // do not show if it was already rated
        }

        int launch_times = prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0);
        // If no first date was saved this falls back to now, so zero days pass and only the launch
        // count can trigger the prompt.
        long first_hit = prefs.getLong(PREF_KEY_FIRST_HIT_DATE, new Date().getTime());
        long currentDate = new Date().getTime();

        int launchTimesMax = context.getResources().getInteger(R.integer.erd_launch_times);
        int days_after_max = context.getResources().getInteger(R.integer.erd_max_days_after);
        // Both limits are exclusive, so a launch limit of 10 first matches on the 11th counted
        // launch.
        return daysBetween(first_hit, currentDate) > days_after_max || launch_times > launchTimesMax;
    }

    /**
     * Check if reminder was disabled by clicking `No Thanks` on dialogue
     * @return boolean the result
     */
    public boolean isNeverRemind() {
        return prefs.getBoolean(PREF_KEY_NEVER_REMINDER, false);
    }

    /**
     * Check if the app was rated by the user
     * @return boolean the result
     */
    public boolean isRated() {
        return prefs.getBoolean(PREF_KEY_WAS_RATED, false);
    }

    /**
     * Check if rate dialog is currently on screen
     * @return boolean the result
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Prevents dialogue from showing up again
     */
    public void disableReminder() {
        // commit writes synchronously, so the flag is stored before the dialog closes.
        prefs.edit().putBoolean(PREF_KEY_NEVER_REMINDER, true).commit();
    }

    /**
     * Counts a launch and records the first launch date if it is missing.
     */
    public void onLaunch() {
        // Once rated or opted out, launches are no longer counted.
        if (isRated() || isNeverRemind()) {
            return;
        }

        int launchTimes = prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0);

        long firstHitDate = prefs.getLong(PREF_KEY_FIRST_HIT_DATE, -1);
        // The first launch date is recorded only once and is kept across later launches.
        if (firstHitDate == -1) {
            saveFirstHitDate();
        }
        launchTimes++;
        saveLaunchTimes(launchTimes);
    }

    /**
     * Open google play market page to rate
     */
    public void rateNow() {
        String packageName = context.getPackageName();
        String URI =  "https://play.google.com/store/apps/details?id=" + packageName;
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(URI));
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If startActivity throws, the rated flag below is never set.
        context.startActivity(goToMarket);

        prefs.edit().putBoolean(PREF_KEY_WAS_RATED, true).commit();
    }

    /**
     * Sets initial values to launch counter and first launch
     */
    public void remindLater() {
        // This resets both triggers, so the count and the day window start again from now.
        saveLaunchTimes(0);
        saveFirstHitDate();
    }

    /**
     * Shows the rating dialog when the condition, or the default rules, allow it
     */
    public void maybeShowPrompt() {
        // A set condition replaces the default rules entirely, including the rated and
        // never-remind checks.
        if (condition != null) {
            if (condition.isSatisfied()) {
                showDialog(context);
            }
        }
        else if (shouldShowRating()) {
            showDialog(context);
        }
    }

    /**
     * Update launch times
     */
    private void saveLaunchTimes(int count) {
        prefs.edit().putInt(PREF_KEY_LAUNCH_TIMES, Math.min(count, Integer.MAX_VALUE)).apply();
    }

    /**
     * Show dialog only if it's not showing
     * @param context the context to show the dialog in
     */
    private void showDialog(Context context) {
        // This keeps a second dialog from stacking on a visible one.
        if (isDialogShowing()) {
            return;
        }
        try {
            // A failed build leaves dialog null instead of pointing at the previous instance.
            dialog = null;
            dialog = buildDialog(context);
            dialog.show();
        } catch (Exception ex) {
            Log.e(RatingPrompt.class.getSimpleName(), ex.getMessage());
        }
    }

    private long daysBetween(long startDate, long endDate) {
        final long diff = endDate - startDate;
        // One day is 86,400,000 ms. Integer division truncates, so 36 hours counts as 1 day, and
        // the result is negative if the clock moved back.
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * Prepare for displaying a dialog asking for a review
     */
    private Dialog buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setNegativeButton(R.string.erd_no_thanks, (dialog, which) -> disableReminder());
        builder.setNeutralButton(R.string.erd_remind_me_later, (dialog, which) -> remindLater());
        builder.setPositiveButton(R.string.erd_rate_now, (dialog, which) -> rateNow());
        builder.setOnCancelListener(dialogInterface -> remindLater());
        return builder.create();
    }

    public interface RatingCondition {
        boolean isSatisfied();
    }
}
