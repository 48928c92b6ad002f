/*
 * Covers the merge tools and what they share: the audio merger on tile 1, the video merger on tile
 * 3, the track-under-video merger on tile 4, the service's progress notification, the refusal of a
 * second ffmpeg run, progress parsing and output naming. The merger tests select rows in an action
 * mode, save through the latest MaterialDialog and wait for FFmpegRunner to go idle. They then
 * read the output with MediaFixture probes and the media store. The activity field is set by
 * openMerger or by a test itself, and saveAs, row and pick use it, so they must be called after it
 * is set.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Dialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrivex.cutter.music.ringtone.MediaFixture;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.Screens;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.services.MyForeGroundService;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    /**
     * Null until openMerger or a test starts MainActivity.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        MediaFixture.setUpDevice();
    }

    /**
     * Starts a new MainActivity on each call, opens the tile's tool and waits for its list to
     * load.
     */
    private MediaMergeFragment openMerger(int tile) {
        activity = Screens.startMain();
        Screens.openTool(activity, tile);
        return (MediaMergeFragment) Screens.current(activity);
    }

    private static void tapRow(RecyclerView list, int row) {
        // Scrolling first lays the row out; findViewHolderForAdapterPosition gives null for a row
        // that has no view.
        list.scrollToPosition(row);
        Screens.idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Screens.idle();
    }

    private static RecyclerView list(MediaMergeFragment merger) {
        return merger.getView().findViewById(R.id.view);
    }

    /** Types the name into the save dialog and saves, then waits for ffmpeg to finish. */
    private void saveAs(String name) {
        // Takes the latest dialog as the save dialog, so the caller must have just opened it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        // The merge runs in the background; the looper is run until the runner is idle, for at
        // most 60 s.
        Screens.waitUntil(() -> !FFmpegRunner.getInstance(activity).isCommandRunning());
    }

    private Cursor row(Uri table, File file) {
        // Matches the media-store row by its file path and returns its title and duration, with
        // the cursor on its first row.
        Cursor cursor = activity.getContentResolver().query(table, new String[]{"title", "duration"}, "_data=?",
                new String[]{file.getPath()}, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void audioMergerJoinsTheSelectedTracksIntoOneMp3AndOpensItInTheLibrary() throws Exception {
        // Tracks of 1 s and 2 s; selecting both titles the action mode "2 file(s)", and their
        // merge must last 3 s within 0.15 s.
        MediaFixture.scan(MediaFixture.tone("a", 1), "Alpha", "Band");
        MediaFixture.scan(MediaFixture.tone("b", 2), "Beta", "Band");
        MediaMergeFragment merger = openMerger(1);
        tapRow(list(merger), 0);
        tapRow(list(merger), 1);
        assertEquals("2 file(s)", merger.actionMode.getTitle().toString());
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        saveAs("mix");

        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/mix.mp3");
        assertEquals("audio", MediaFixture.probeStreams(output));
        assertEquals(3.0, MediaFixture.probeSeconds(output), 0.15);
        Cursor row = row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, output);
        assertEquals("mix", row.getString(0));
        // The stored duration must exceed 2900 ms, a 100 ms margin below 3000.
        assertTrue(row.getInt(1) > 2900);

        // The File created dialog's positive button opens the library pager.
        AlertDialog created = (AlertDialog) Screens.dialogWithText("File created");
        created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(Screens.current(activity) instanceof ViewPagerFragment);
    }

    @Test
    public void videoMergerJoinsTheSelectedVideosIntoOneMp4() throws Exception {
        MediaFixture.scan(MediaFixture.clip("one", 1), "one", "Cam");
        MediaFixture.scan(MediaFixture.clip("two", 1), "two", "Cam");
        MediaMergeFragment merger = openMerger(3);
        ((androidx.appcompat.widget.SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("on", false);
        Screens.waitUntil(() -> list(merger).getAdapter().getItemCount() == 1);
        tapRow(list(merger), 0);
        // Once in selection mode, search moves to the action mode's own field; the pick made under
        // the first filter stays selected under the second.
        android.view.View search = merger.actionMode.getMenu().findItem(R.id.menu_search_item).getActionView();
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.edt_search)).setQuery("tw", false);
        Screens.waitUntil(() -> list(merger).getAdapter().getItemCount() == 1);
        // One more idle lets the filtered row be laid out before it is tapped.
        Screens.idle();
        tapRow(list(merger), 0);
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        saveAs("both");

        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/video/both.mp4");
        assertEquals("video,audio", MediaFixture.probeStreams(output));
        // Two 1 s clips join into about 2 s, with both streams kept.
        assertEquals(2.0, MediaFixture.probeSeconds(output), 0.15);
        assertEquals("both", row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, output).getString(0));
    }

    @Test
    public void selectionTakesTwoToFourItemsAndVideosOfAtMostThirtyMinutes() throws Exception {
        // One 1 s clip is scanned five times under five titles, and each row is then given a
        // 16-minute duration, 960,000 ms.
        File clip = MediaFixture.clip("c", 1);
        for (int i = 0; i < 5; i++) {
            Uri row = MediaFixture.scan(clip, "clip" + i, "Cam");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DURATION, 16 * 60 * 1000);
            RuntimeEnvironment.getApplication().getContentResolver().update(row, values, null, null);
        }
        MediaMergeFragment merger = openMerger(3);
        tapRow(list(merger), 0);
        // A single selected row is refused with a toast.
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        assertEquals("Select at least 2 files", ShadowToast.getTextOfLatestToast());

        // Four more taps: the last of them would be the fifth item, so it is refused with a toast
        // and the count stays at 4.
        for (int i = 1; i < 5; i++) {
            tapRow(list(merger), i);
        }
        assertEquals("At most 4 videos can be merged", ShadowToast.getTextOfLatestToast());
        assertEquals("4 file(s)", merger.actionMode.getTitle().toString());

        // Four rows of 16 minutes make 64 minutes, past the 30-minute limit, so saving only shows
        // a toast and starts no ffmpeg run.
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("long");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        assertEquals("The videos together may last 30 minutes at most", ShadowToast.getTextOfLatestToast());
        assertFalse(FFmpegRunner.getInstance(activity).isCommandRunning());
    }

    @Test
    public void aFailingMergeShowsItsToastStopsTheNotificationAndDropsTheRow() throws Exception {
        // A file holding plain text is named .mp3 and inserted into the audio table by hand, so it
        // is listed beside a real tone but cannot be decoded.
        File broken = new File(Environment.getExternalStorageDirectory(), "Music/broken.mp3");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not audio".getBytes());
        File tone = MediaFixture.tone("fine", 1);
        MediaFixture.scan(tone, "Fine", "Band");
        ContentValues values = new ContentValues();
        values.put("_data", broken.getPath());
        values.put("title", "Broken");
        values.put("title_key", "broken");
        values.put("is_music", 1);
        values.put("duration", 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        MediaMergeFragment merger = openMerger(1);
        tapRow(list(merger), 0);
        tapRow(list(merger), 1);
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        // Merging it with the real tone fails: the toast shows, the output gets no media-store row
        // and the service is told to stop.
        saveAs("failed");

        assertEquals("Merge failed", ShadowToast.getTextOfLatestToast());
        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/failed.mp3");
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{output.getPath()}, null).getCount());
        // Started services are read in order until the stop action turns up, skipping any other
        // intents before it.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (stop != null && !"ACTION_STOP_FOREGROUND_SERVICE".equals(stop.getAction())) {
            stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", stop.getAction());
    }

    @Test
    public void audioVideoMergerPutsThePickedTrackUnderTheVideo() throws Exception {
        // A 2 s clip and a 1 s track; pick finds each picker fragment by its tag.
        MediaFixture.scan(MediaFixture.clip("film", 2), "film", "Cam");
        MediaFixture.scan(MediaFixture.tone("song", 1), "Song", "Band");
        activity = Screens.startMain();
        Screens.tapTile(activity, 4);
        pick("film.mp4");
        VideoMergeFragment merger = (VideoMergeFragment) Screens.current(activity);

        // Saving before a track is picked shows a message in the screen's views, found by its
        // text.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        Screens.idle();
        assertTrue(Screens.withText(activity.getWindow().getDecorView(), "Choose an audio track first") != null);

        // Reset brings the track picker back; picking Song starts it playing in a loop under the
        // video.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        Screens.idle();
        pick("Song");
        assertTrue(merger.audioPlayer.isPlaying());
        assertTrue(merger.audioPlayer.isLooping());
        // Each picker leaves the back stack as it found it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        Screens.idle();
        // Saving shows the name dialog; the output must keep both streams.
        saveAs("dub");
        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/video/dub.mp4");
        assertEquals("video,audio", MediaFixture.probeStreams(output));
        // The picture is copied, not encoded again, so it ends at a packet after the track.
        assertEquals(1.0, MediaFixture.probeSeconds(output), 0.35);
    }

    /** Taps the row with this title in the open picker. */
    private void pick(String title) {
        // The video picker and the track picker are both found under the tag "Sample Fragment";
        // rows are matched by any text view that holds the title.
        VideoSelectFragment picker = (VideoSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        RecyclerView list = Screens.loadedList(picker.getView(), R.id.view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (Screens.withText(holder.itemView, title) != null) {
                holder.itemView.performClick();
                Screens.idle();
                return;
            }
        }
        // Fails the test when no laid-out row shows the title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theNotificationFollowsTheProgressUntilStopped() {
        // The name "mix" is passed under the extra key shown, and the service must put it into the
        // notification's big text.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyForeGroundService.class)
                .setAction("ACTION_START_FOREGROUND_SERVICE")
                .putExtra("https://play.google.com/store/apps/details?id=", "mix")
                .putExtra("CONSTANT_ID_TYPE", "Merging");
        ServiceController<MyForeGroundService> controller = Robolectric.buildService(MyForeGroundService.class, start).create().startCommand(0, 1);
        MyForeGroundService service = controller.get();
        assertEquals("mix", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_BIG_TEXT));

        // Posting a sticky IntValueHolder(42) on the default EventBus must move notification 1 to
        // progress 42 with the info text "42%".
        EventBus.getDefault().postSticky(new IntValueHolder(42));
        Screens.idle();
        Notification progress = shadowOf(activityNotificationManager()).getNotification(1);
        assertEquals(42, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("42%", progress.extras.getString(Notification.EXTRA_INFO_TEXT));

        // The same controller gets the stop action with start id 2; the service must leave the
        // foreground and remove the sticky progress event.
        controller.withIntent(new Intent(start).setAction("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(EventBus.getDefault().getStickyEvent(IntValueHolder.class));
    }

    @Test
    public void aSecondRunWhileOneRunsIsRefusedAfterItsToast() throws Exception {
        MediaFixture.scan(MediaFixture.tone("a", 1), "Alpha", "Band");
        MediaFixture.scan(MediaFixture.tone("b", 1), "Beta", "Band");
        MediaMergeFragment merger = openMerger(1);
        // MediaFixture.runFor(2) gives a runner that is already busy, as the refused execute right
        // after it shows.
        FFmpegRunner runner = MediaFixture.runFor(2);
        try {
            runner.execute(new String[]{"-version"}, null, activity, null, "AUDIO");
            fail("a second run started");
        } catch (FFmpegCommandAlreadyRunningException expected) {
            // refused while the first runs
        }
        tapRow(list(merger), 0);
        tapRow(list(merger), 1);
        // A merge started from the screen in the meantime must be refused with its toast, leave no
        // file and no media-store row, and leave the activity's result as canceled.
        merger.actionMode.getMenu().performIdentifierAction(R.id.select, 0);
        saveAs("second");
        assertTrue(ShadowToast.showedToast("Another job is already running"));
        File second = new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/second.mp3");
        assertFalse(second.exists());
        assertEquals(0, activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{second.getPath()}, null).getCount());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void progressIsThePartOfTheClipLengthInFfmpegsTimeLines() throws Exception {
        // Runs the real ffmpeg binary from the PATH on a 4 s sine wave with null output, keeping
        // its combined log lines.
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-f", "lavfi", "-i", "sine=duration=4", "-f", "null", "-")
                .redirectErrorStream(true).start();
        java.util.List<String> lines = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))
                .lines().collect(java.util.stream.Collectors.toList());
        process.waitFor();
        // The last line holding time= reports the full 4 s.
        String last = null;
        for (String line : lines) {
            if (line.contains("time=")) {
                last = line;
            }
        }
        // 4 s of an 8000 ms clip is 50 percent, within 1.
        MediaUtils.setClipLengthMillis(8000);
        assertEquals(50, MediaUtils.parseSpeedPercent(last), 1);
        // The log's first line is expected to give 50 as well, within 1.
        assertEquals(50, MediaUtils.parseSpeedPercent(lines.get(0)), 1);
        // 4 s of a 2000 ms clip would be 200 percent, yet the result must be exactly 100.
        MediaUtils.setClipLengthMillis(2000);
        assertEquals(100, MediaUtils.parseSpeedPercent(last), 0);
    }

    @Test
    public void anOutputNameIsNeverThatOfAnExistingFile() throws Exception {
        // Index 0 is the chosen name and index 1 is the full path under ES_Editor/audio.
        String[] first = MediaUtils.buildUniqueFilePath("song", ".mp3", "AUDIO");
        assertEquals("song", first[0]);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/song.mp3").getPath(), first[1]);
        // Once song.mp3 exists, the next call must pick song_1 rather than reuse that name.
        assertTrue(new File(first[1]).createNewFile());
        String[] second = MediaUtils.buildUniqueFilePath("song", ".mp3", "AUDIO");
        assertEquals("song_1", second[0]);
        assertTrue(second[1].endsWith("ES_Editor/audio/song_1.mp3"));
    }

    private static android.app.NotificationManager activityNotificationManager() {
        // The application context's notification manager, from which the test reads notification
        // 1.
        return RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
    }
}
