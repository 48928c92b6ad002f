/*
 * Runs MediaStore queries over external video rows and turns the cursors into VideoItem lists or
 * single items. The general query uses the saved sort order, skips rows with empty titles or zero
 * duration, and deletes entries whose files no longer exist. The editor query keeps only paths in
 * the editor's video folder and deletes zero-duration rows when no command is running. Both
 * projections share one column order (id, name, artist, album, data, duration), which the cursor
 * readers index as 0 to 5. Each reader closes the cursor it is given.
 */
package com.fenrivex.cutter.music.ringtone.video.query;

import com.mikepenz.iconics.Iconics;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads videos from external MediaStore storage into VideoItem lists. Items built here always have
 * albumId -1.
 */
public class VideoQuery {
    /**
     * Runs the pruned general query and turns every remaining row into a VideoItem;
     * getVideosFromCursor closes the cursor.
     */
    public static ArrayList<VideoItem> getVideos(Context context) {
        Cursor cursor = queryVideos(context);

        ArrayList<VideoItem> results = getVideosFromCursor(cursor);

        return results;
    }

    /**
     * Lists only editor videos. When newestFirst is true they are sorted newest first instead of by
     * the saved sort order.
     */
    public static ArrayList<VideoItem> getVideos(Context context, Boolean newestFirst) {
        Cursor cursor = queryEditorVideos(context, newestFirst);

        ArrayList<VideoItem> results = getVideosFromCursor(cursor);

        return results;
    }

    public static Cursor queryVideos(Context context) {
        // The saved preference string is passed straight to the content resolver as the ORDER BY
        // clause.
        String sortOrder = SortPreferences.getInstance(context).getVideoSortOrder();
        String[] projectionVideos = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
        };
        // Rows with an empty title or a duration of 0 are excluded, so zero-duration items do not
        // appear in this list.
        String selectionVideos = MediaStore.Video.Media.TITLE + " != ''" + " AND " + MediaStore.Video.Media.DURATION + " !=" + "'0'";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, selectionVideos, null, sortOrder);

        // Remove entries whose file is gone, then query again
        while (cursor.moveToNext()) {
            // Column 4 is DATA, the file path. Column 0 is the _ID handed to
            // MediaUtils.deleteVideos.
            File file = new File(cursor.getString(4));
            if (!file.exists()) {
                MediaUtils.deleteVideos(context, new long[]{cursor.getLong(0)});
                // After each delete the cursor is closed and replaced by a fresh query, so the scan
                // starts again from its first row.
                cursor.close();
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, selectionVideos, null, sortOrder);
            }
        }
        // The cursor comes back positioned past its last row, and getVideosFromCursor rewinds it
        // with moveToFirst before reading.
        return cursor;
    }

    private static Cursor queryEditorVideos(Context context, Boolean newestFirst) {
        String sortOrder;
        // newestFirst is unboxed here, so it must not be null. For example, true gives DATE_ADDED
        // DESC, which puts the latest-added video first.
        if (!newestFirst)
            sortOrder = SortPreferences.getInstance(context).getVideoSortOrder();
        else
            sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        ArrayList<VideoItem> results = new ArrayList<>();
        String[] projectionVideos = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
        };
        String selectionVideos = MediaStore.Video.Media.DATA + " like ? ";
        // The % on both sides matches any path containing ES_Editor/video, such as
        // /storage/emulated/0/ES_Editor/video/clip.mp4. Unlike the general query there is no
        // duration filter, so zero-duration rows reach the loop below.
        String selectionValue = "%ES_Editor/video%";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, selectionVideos, new String[]{selectionValue}, sortOrder);
        // Drop zero-duration entries unless a command is still writing one, then query again
        while (cursor.moveToNext()) {
            // While MediaUtils reports a running command, zero-duration rows are kept and the scan
            // simply moves on; these are the duration-0 items VideoAdapter renders as waiting or
            // in progress.
            if (cursor.getInt(5) == 0)
                if (!MediaUtils.isCommandRunning()) {
                    // The row is deleted directly through the content resolver by _ID, and the
                    // cursor is then replaced, so the scan starts again from the top.
                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
                            new String[]{String.valueOf(cursor.getLong(0))});
                    cursor.close();
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideos, selectionVideos, new String[]{selectionValue}, sortOrder);
                }
        }
        return cursor;
    }

    public static ArrayList<VideoItem> getVideosFromCursor(Cursor cursor) {
        ArrayList<VideoItem> videos = new ArrayList<>();

        // A null or empty cursor yields an empty list. Columns are read by position, so the
        // projection order must stay id, name, artist, album, data, duration.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                String data = cursor.getString(4);
                int duration = cursor.getInt(5);
                videos.add(new VideoItem(id, -1, -1, title, artist, album, duration, -1, data));
            } while (cursor.moveToNext());
        }

        // The cursor is closed here, so callers must not use it afterward.
        if (cursor != null)
            cursor.close();

        return videos;
    }

    public static VideoItem getVideoByPath(String path, Context context) {
        // Matches DATA, the stored file path, exactly, with no sort order because only the first
        // row is read.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION
                },
                MediaStore.Video.Media.DATA + "=?",
                new String[]{
                        path
                },
                null);
        // When nothing matches, a default VideoItem with id -1 and an empty path is returned
        // rather than null.
        if (cursor != null && cursor.getCount() > 0) {
            // getVideoFromCursor reads the first matching row and closes the cursor itself.
            VideoItem item = getVideoFromCursor(cursor);
            cursor.close();
            return item;
        }
        if (cursor != null)
            cursor.close();
        return new VideoItem();
    }

    public static VideoItem getVideoFromCursor(Cursor cursor) {
        VideoItem item = new VideoItem();
        // Only the first row is read and further matches are ignored. A null or empty cursor
        // leaves the default item, with id -1 and duration -1.
        if (cursor != null && cursor.moveToFirst()) {
            final long id = cursor.getLong(0);
            final String title = cursor.getString(1);
            final String artist = cursor.getString(2);
            final String album = cursor.getString(3);
            final String data = cursor.getString(4);
            final int duration = cursor.getInt(5);

            item = new VideoItem(id, -1, -1, title, artist, album, duration, -1, data);
            Log.i(Iconics.TAG, "getVideoFor: " + item);
        }

        if (cursor != null) {
            cursor.close();
        }

        return item;
    }

}
