/*
 * Queries the external audio table and turns each row into a VideoItem through
 * getAudiosFromCursor. Both queries first prune rows: all music drops rows whose file is missing,
 * and the editor's own list drops rows with zero duration while no ffmpeg command runs. Each
 * pruning deletes one row and queries again until a full pass finds nothing to delete.
 */
package com.fenrivex.cutter.music.ringtone.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads audio from external MediaStore storage into VideoItem lists, the audio twin of VideoQuery.
 */
public class AudioItemProvider {
    /**
     * Rows are read by index, so the order here is fixed: 0 id, 1 title, 2 artist, 3 album, 4
     * path, 5 duration, 6 album id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * All music, in the saved sort order.
     */
    public static ArrayList<VideoItem> getAudios(Context context) {
        String sortOrder = SortPreferences.getInstance(context).getAlbumSongSortOrder();
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, null, sortOrder);
        // Remove entries whose file is gone, then query again
        while (cursor.moveToNext()) {
            // A fresh cursor sits before its first row, so after each deletion the scan starts
            // over from the top. It ends only after a pass with no deletions.
            if (!new File(cursor.getString(4)).exists()) {
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(cursor.getLong(0))});
                cursor.close();
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, null, sortOrder);
            }
        }
        return getAudiosFromCursor(cursor);
    }

    /**
     * Lists only the editor's own audio. When newestFirst is true they are sorted newest first
     * instead of by the saved sort order; rows of outputs still being written are kept only while
     * ffmpeg runs.
     */
    public static ArrayList<VideoItem> getAudios(Context context, Boolean newestFirst) {
        String sortOrder = newestFirst ? MediaStore.Audio.Media.DATE_ADDED + " DESC" : SortPreferences.getInstance(context).getAlbumSongSortOrder();
        String selection = MediaStore.Audio.Media.DATA + " like ? ";
        // Keeps only files whose path contains the editor's audio folder.
        String[] selectionArgs = {"%ES_Editor/audio%"};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            // VideoTrimmer.saveVideo inserts the row with no duration before ffmpeg starts, and
            // saveToMediaStore fills the duration in on success. A zero duration found when no
            // command is running therefore marks a cut that never finished.
            if (cursor.getInt(5) == 0 && !MediaUtils.isCommandRunning()) {
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(cursor.getLong(0))});
                cursor.close();
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder);
            }
        }
        return getAudiosFromCursor(cursor);
    }

    /**
     * Reads every row from the first, then closes the cursor, so the caller gets only the list.
     */
    private static ArrayList<VideoItem> getAudiosFromCursor(Cursor cursor) {
        ArrayList<VideoItem> audios = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                audios.add(new VideoItem(cursor.getLong(0), cursor.getLong(6), -1, cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(5), -1, cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return audios;
    }
}
