package com.fenrivex.cutter.music.ringtone.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the media screens: premium state, platform checks, media rows and
 * files, ffmpeg progress and the media dialogs.
 */
public class MediaUtils {
    private static final Pattern PROGRESS_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    /**
     * The stored IS_PREMIUM flag, read once; set it to null after storing the flag so the next
     * isPremium reads it again.
     */
    public static Boolean premiumCache;

    /**
     * Loops the preview, so it runs for as long as the picked track beside it.
     */
    public static final MediaPlayer.OnPreparedListener previewPreparedListener = mediaPlayer -> mediaPlayer.setLooping(true);

    private static int clipLengthMillis;
    private static float lastPercent;

    public static boolean isPremium() {
        if (premiumCache == null) {
            premiumCache = AppConfig.getPrefs().getBoolean("IS_PREMIUM", false);
        }
        return premiumCache;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void commitPreferences(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * 65000 ms gives "1:05"; an hour or more gives "1:00:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static Uri albumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Sets the length of the media being written, against which parseSpeedPercent measures.
     */
    public static void setClipLengthMillis(int millis) {
        clipLengthMillis = millis;
        lastPercent = 0;
    }

    /**
     * Reads "time=HH:MM:SS.ss" from an ffmpeg progress line and gives the percent of the clip
     * length done, at most 100. A line without a time gives the last percent again.
     */
    public static float parseSpeedPercent(String line) {
        Matcher matcher = PROGRESS_TIME.matcher(line);
        if (matcher.find() && clipLengthMillis > 0) {
            double millis = (Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                    + Double.parseDouble(matcher.group(3))) * 1000;
            lastPercent = (float) Math.min(100, millis * 100 / clipLengthMillis);
        }
        return lastPercent;
    }

    /**
     * True while an ffmpeg command runs.
     */
    public static boolean isCommandRunning() {
        return FFmpegRunner.getInstance(AppConfig.getInstance()).isCommandRunning();
    }

    /**
     * Gives {display name, path} of a file that does not exist yet in ES_Editor/audio or
     * ES_Editor/video: "song" becomes "song_1" when song.mp3 is there, and so on.
     */
    public static String[] buildUniqueFilePath(CharSequence name, String extension, String type) {
        File folder = new File(Environment.getExternalStorageDirectory(), "ES_Editor/" + (type.equals("AUDIO") ? "audio" : "video"));
        folder.mkdirs();
        String displayName = name.toString();
        File file = new File(folder, displayName + extension);
        for (int i = 1; file.exists(); i++) {
            displayName = name + "_" + i;
            file = new File(folder, displayName + extension);
        }
        return new String[]{displayName, file.getAbsolutePath()};
    }

    public static void saveVideoToMediaStore(String name, String path, int durationMs) {
        saveToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, path, durationMs, "video/mp4");
    }

    public static void saveAudioToMediaStore(String name, String path, int durationMs) {
        saveToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, name, path, durationMs, "audio/mpeg");
    }

    /**
     * Completes the row inserted before the run for this path, or inserts one if there is none.
     */
    private static void saveToMediaStore(Uri table, String name, String path, int durationMs, String mimeType) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (AppConfig.getInstance().getContentResolver().update(table, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path}) == 0) {
            AppConfig.getInstance().getContentResolver().insert(table, values);
        }
    }

    public static void deleteVideos(Context context, long[] ids) {
        deleteMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids);
    }

    /**
     * Removes each row and its file.
     */
    private static void deleteMedia(Context context, Uri table, long[] ids) {
        for (long id : ids) {
            Uri item = ContentUris.withAppendedId(table, id);
            Cursor cursor = context.getContentResolver().query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            context.getContentResolver().delete(item, null, null);
        }
    }

    /**
     * Asks first; then removes the rows and files and reloads the lists.
     */
    public static void showDeleteDialog(Activity activity, VideoItem item, long[] ids, VideoAdapter adapter, String type) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_music)
                .setMessage(activity.getString(R.string.confirm_delete) + " " + item.displayName + " ?")
                .setPositiveButton(R.string.delete_music, (dialog, which) -> {
                    deleteMedia(activity, type.equals("AUDIO") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids);
                    EventBus.getDefault().post(new EmptyPlaceholderAlt());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showPropertiesDialog(Context context, VideoItem item, String type) {
        File file = new File(item.path);
        String message = item.displayName + "\n" + item.path + "\n" + formatDuration(item.duration) + "\n"
                + file.length() / 1024 + context.getString(R.string.kb);
        new AlertDialog.Builder(context)
                .setTitle(R.string.properties)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Sends the user to the screen where the app may be allowed to modify system settings.
     */
    public static void showWriteSettingsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.write_settings)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lets the user set the audio as the ringtone, the notification sound or the alarm sound.
     */
    public static void showSetRingtoneDialog(Activity activity, VideoItem item) {
        String[] choices = {activity.getString(R.string.ringtone), activity.getString(R.string.notification), activity.getString(R.string.alarm)};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.set_ringtone)
                .setItems(choices, (dialog, which) -> {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id);
                    RingtoneManager.setActualDefaultRingtoneUri(activity, types[which], uri);
                    Toast.makeText(activity, choices[which] + ": " + item.displayName, Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * Tells that a file was made and opens it in the Library on the tab of its type.
     */
    public static void createOpenFileDialog(MainActivity activity, String message, String type) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.open, (dialog, which) -> activity.router.showViewPager(false, type))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
