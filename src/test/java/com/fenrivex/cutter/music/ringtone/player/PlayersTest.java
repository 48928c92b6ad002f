/*
 * Robolectric tests that open the app's main activity, start the first audio or video item from a
 * tool list, press the player's buttons and check its playback state, seek position, labels,
 * sharing, deletion and info sheet. Each test first prepares the device with MediaFixture and
 * scans generated media into the media table, so the list has rows before the activity starts. The
 * expected positions show that next and previous move by 5000 ms and stop at 0 and at the
 * duration. A seek or tap is followed by Screens.idle before any position is checked.
 */
package com.fenrivex.cutter.music.ringtone.player;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrivex.cutter.music.ringtone.MediaFixture;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.Screens;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.mediaselect.VideoInfoFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.VideoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    @Before
    public void setUp() {
        MediaFixture.setUpDevice();
    }

    /**
     * Opens tool 0, the audio list, and taps "Play" in the sheet for row 0. The player is taken as
     * the latest dialog shown, so the cast fails if any other dialog opens after it.
     */
    private PlayerDialog playFirstAudio(MainActivity activity) {
        RecyclerView list = Screens.openTool(activity, 0);
        Screens.tapInSheet(list, 0, "Play");
        return (PlayerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void audioPlayerPlaysAndItsButtonsDoWhatTheySay() throws Exception {
        // A 12-second tone, so the duration label below must read "0:12".
        MediaFixture.scan(MediaFixture.tone("long", 12), "Long tone", "Band");
        PlayerDialog dialog = playFirstAudio(Screens.startMain());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.player.isPlaying());
        assertEquals("Long tone", ((TextView) dialog.findViewById(R.id.song_album)).getText().toString());
        assertEquals("0:12", ((TextView) dialog.findViewById(R.id.song_duration)).getText().toString());

        dialog.findViewById(R.id.playpausefloating).performClick();
        assertFalse(dialog.player.isPlaying());
        dialog.findViewById(R.id.playpausefloating).performClick();
        assertTrue(dialog.player.isPlaying());

        // Paused at the start, so the position moves only by the buttons.
        dialog.findViewById(R.id.playpausefloating).performClick();
        // Pauses first and then seeks to 0, so only the buttons move the position between the
        // checks that follow.
        dialog.player.seekTo(0);
        Screens.idle();
        // From 0, next gives 5000. Two more presses would reach 15000, but the 12000 ms tone is
        // clamped to its duration, and previous then gives 12000 - 5000 = 7000.
        tap(dialog.findViewById(R.id.next));
        assertEquals(5000, dialog.player.getCurrentPosition());
        tap(dialog.findViewById(R.id.next));
        tap(dialog.findViewById(R.id.next));
        assertEquals(dialog.player.getDuration(), dialog.player.getCurrentPosition());
        tap(dialog.findViewById(R.id.previous));
        assertEquals(dialog.player.getDuration() - 5000, dialog.player.getCurrentPosition());
        // From 3000, previous would give -2000, so the expected 0 shows the lower clamp.
        dialog.player.seekTo(3000);
        Screens.idle();
        tap(dialog.findViewById(R.id.previous));
        assertEquals(0, dialog.player.getCurrentPosition());

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Closing must release the player as well as hide the dialog, and the shadow's END state
        // shows this.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dialog.player).getState());
    }

    @Test
    public void audioPlayerClosesWhenThePlaybackCompletes() throws Exception {
        MediaFixture.scan(MediaFixture.tone("short", 2), "Short tone", "Band");
        PlayerDialog dialog = playFirstAudio(Screens.startMain());
        // Runs the main looper for 3 seconds, one more than the 2-second tone, so completion fires
        // and the dialog is expected to dismiss itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }

    /**
     * Tool index 2 is the video list. The player is looked up by its fragment tag, so the result
     * is null if that tag changes.
     */
    private VideoPlayerFragment playFirstVideo(MainActivity activity) {
        RecyclerView list = Screens.openTool(activity, 2);
        Screens.tapInSheet(list, 0, "Play");
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
    }

    @Test
    public void videoPlayerPlaysSeeksWithinTheVideoAndDeletesIt() throws Exception {
        File clip = MediaFixture.clip("holiday", 8);
        Uri row = MediaFixture.scan(clip, "Holiday", "Cam");
        MainActivity activity = Screens.startMain();
        VideoPlayerFragment player = playFirstVideo(activity);
        ShadowVideoView video = shadowOf(player.videoView);
        // The shadow video view gets its duration from MediaFixture.register for the 8-second
        // clip. That duration bounds the seeks checked below.
        video.setDuration(MediaFixture.register(clip));
        assertEquals(clip.getPath(), video.getVideoURIString());
        assertTrue(player.videoView.isPlaying());
        assertEquals("holiday.mp4", ((androidx.appcompat.widget.Toolbar) player.getView().findViewById(R.id.toolbar)).getTitle().toString());

        player.getView().findViewById(R.id.playpause).performClick();
        assertFalse(player.videoView.isPlaying());
        player.getView().findViewById(R.id.playpause).performClick();
        assertTrue(player.videoView.isPlaying());

        // Sharing first has the file scanned; the host's scanner records it but never answers.
        player.getView().findViewById(R.id.share).performClick();
        // The saved paths hold the clip's path even though the scan never completes.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));

        // 0 → 5000. A second next would reach 10000 but is clamped to 8000, previous gives 3000,
        // and previous again would give -2000 but is clamped to 0.
        player.getView().findViewById(R.id.next).performClick();
        assertEquals(5000, player.videoView.getCurrentPosition());
        player.getView().findViewById(R.id.next).performClick();
        assertEquals(8000, player.videoView.getCurrentPosition());
        player.getView().findViewById(R.id.previous).performClick();
        assertEquals(3000, player.videoView.getCurrentPosition());
        player.getView().findViewById(R.id.previous).performClick();
        assertEquals(0, player.videoView.getCurrentPosition());

        // Delete opens a confirmation dialog, and the test presses its positive button. The media
        // provider's delete removes the row and also the file at its _data path, which the two
        // checks below verify.
        player.getView().findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        assertEquals(0, activity.getContentResolver().query(row, null, null, null, null).getCount());
        assertFalse(clip.exists());
        assertFalse(player.isAdded());
    }

    @Test
    public void videoInfoShowsThePathAndTheSizeInKilobytesOrMegabytes() throws Exception {
        File clip = MediaFixture.clip("trip", 1);
        MediaFixture.scan(clip, "Trip", "Cam");
        MainActivity activity = Screens.startMain();
        VideoPlayerFragment player = playFirstVideo(activity);
        player.getView().findViewById(R.id.info).performClick();
        Screens.idle();
        // Assumes the info sheet is the third fragment in the manager's list, after the ones the
        // activity and the player added.
        VideoInfoFragment info = (VideoInfoFragment) activity.getSupportFragmentManager().getFragments().get(2);
        assertFalse(player.videoView.isPlaying());
        assertEquals(clip.getPath(), text(info, R.id.song_location));
        // Uses integer division, so for example a 2500-byte clip is expected as "2 KB".
        assertEquals(clip.length() / 1024 + " KB", text(info, R.id.song_size));

        File large = new File(Environment.getExternalStorageDirectory(), "Movies/large.mp4");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // 3 * 1024 * 1024 + 1000 = 3146728 bytes. That is about 3.001 MB, and it is expected
            // to show as "3 MB", so megabytes are shown as a whole number.
            file.setLength(3 * 1024 * 1024 + 1000);
        }
        // The info sheet takes the file path under the "VIDEO" argument. This lets the large file
        // be shown without scanning it or playing it.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("VIDEO", large.getPath());
        VideoInfoFragment largeInfo = new VideoInfoFragment();
        largeInfo.setArguments(args);
        largeInfo.show(activity.getSupportFragmentManager(), "large");
        Screens.idle();
        assertEquals("3 MB", text(largeInfo, R.id.song_size));
    }

    /**
     * Each tap idles afterwards, so any work the click queued has run before the caller reads a
     * position.
     */
    private static void tap(android.view.View view) {
        view.performClick();
        Screens.idle();
    }

    private static String text(VideoInfoFragment info, int id) {
        return ((TextView) info.getView().findViewById(id)).getText().toString();
    }
}
