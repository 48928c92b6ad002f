package com.fenrivex.cutter.music.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * Stores the preferred sort orders.
 */
public class SortPreferences {

    /**
     * The preferences to store data in.
     */
    private static SharedPreferences preferences;

    /**
     * Singleton instance of this class.
     */
    private static SortPreferences instance;

    /**
     * Every construction overwrites the static preferences field, so all instances read and write
     * the same store.
     */
    public SortPreferences(final Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get the singleton that holds the preferences to store data in.
     *
     * @param context The context
     */
    public static final SortPreferences getInstance(final Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining the passed
            // activity.
            instance = new SortPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sort order for all videos.
     *
     * @return the sort order to use.
     */
    public final String getVideoSortOrder() {
        // When nothing has been saved, the title column is the order.
        return preferences.getString("video_sort_order", MediaStore.Audio.Media.TITLE);
    }

    public void setVideoSortOrder(String sortOrder) {
        putString("video_sort_order", sortOrder);
    }

    /**
     * Sort order for all songs in an album.
     *
     * @return the sort order to use.
     */
    public final String getAlbumSongSortOrder() {
        // When nothing has been saved, rows sort by track number, then by title key.
        return preferences.getString("album_song_sort_order", MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
    }

    private void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but the new value is readable at once.
        editor.apply();
    }

    public void setAlbumSongSortOrder(String sortOrder) {
        putString("album_song_sort_order", sortOrder);
    }
}
