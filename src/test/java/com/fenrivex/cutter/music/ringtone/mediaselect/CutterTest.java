/*
 * Covers the trim editors reached from the home tiles: tile 2 for video and tile 0 for audio. Each
 * test scans fixture media, opens the tool and taps its first row to get the editor's
 * VideoTrimmer. It then sets the range on the trimmer's two seek bars, saves through the
 * MaterialDialog and waits for FFmpegRunner to go idle before probing the output file and the
 * media store.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrivex.cutter.music.ringtone.MediaFixture;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.Screens;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.videotrim.VideoTrimmer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    /**
     * A fresh MainActivity from setUp, which every helper drives.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        MediaFixture.setUpDevice();
        activity = Screens.startMain();
    }

    /** Opens the editor of the first row of the cutter on this tile and gives its trimmer. */
    private VideoTrimmer openEditor(int tile) {
        // The tool's list loads first, then its first row opens the editor fragment, whose
        // timeline view is returned.
        Screens.openTool(activity, tile).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.idle();
        return Screens.current(activity).getView().findViewById(R.id.timeLine);
    }

    /**
     * Bar progress is in milliseconds, as the 1000 to 3000 pick on a 4000 ms clip giving a 2 s
     * file shows; the end bar is moved before the start bar.
     */
    private static void select(VideoTrimmer trimmer, int start, int end) {
        ((SeekBar) trimmer.findViewById(R.id.end_bar)).setProgress(end);
        ((SeekBar) trimmer.findViewById(R.id.start_bar)).setProgress(start);
    }

    /**
     * Clicking select either opens the save dialog or shows a toast; since the latest dialog is
     * taken, the caller must be on the path that opens the dialog.
     */
    private MaterialDialog saveDialog() {
        shadowOf(activity).clickMenuItem(R.id.select);
        Screens.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void saveAs(String name) {
        MaterialDialog dialog = saveDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Screens.idle();
        // The save runs in the background, so the looper is run until the runner reports no
        // command, failing after 60 s.
        Screens.waitUntil(() -> !FFmpegRunner.getInstance(activity).isCommandRunning());
    }

    @Test
    public void videoCutterCutsTheChosenPartIntoANewVideo() throws Exception {
        MediaFixture.scan(MediaFixture.clip("film", 4), "film", "Cam");
        VideoTrimmer trimmer = openEditor(2);
        assertTrue(Screens.current(activity) instanceof TrimmerFragment);
        assertEquals(4000, trimmer.duration);
        select(trimmer, 1000, 3000);
        saveAs("part");

        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/video/part.mp4");
        assertEquals("video,audio", MediaFixture.probeStreams(output));
        // The tolerance is 1/15 + 0.03 ≈ 0.097 s around the 2 s cut.
        assertEquals(2.0, MediaFixture.probeSeconds(output), 1 / 15.0 + 0.03);
        // The new file must be registered in the video table under the typed name, with the cut's
        // 2000 ms length.
        Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration"}, "_data=?", new String[]{output.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals("part", row.getString(0));
        assertEquals(2000, row.getInt(1));
        // The progress dialog is closed once the run ends.
        assertFalse(trimmer.progressDialog.isShowing());
    }

    @Test
    public void audioCutterCutsTheChosenPartIntoAnAudioFileInTheLibrary() throws Exception {
        MediaFixture.scan(MediaFixture.tone("C# song", 4), "Song", "Band");
        VideoTrimmer trimmer = openEditor(0);
        assertTrue(Screens.current(activity) instanceof AudioEditorFragment);
        // 500 to 2500 ms gives a 2 s mp3 with audio only, and the saved track heads the list that
        // getAudios returns.
        select(trimmer, 500, 2500);
        saveAs("ring");

        File output = new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/ring.mp3");
        assertEquals("audio", MediaFixture.probeStreams(output));
        assertEquals(2.0, MediaFixture.probeSeconds(output), 0.05);
        assertEquals("ring", AudioItemProvider.getAudios(activity, true).get(0).displayName);
    }

    @Test
    public void theWholeMediaAnEmptyPartOrAnEmptyNameIsNotSaved() throws Exception {
        MediaFixture.scan(MediaFixture.clip("film", 2), "film", "Cam");
        VideoTrimmer trimmer = openEditor(2);
        // A new editor selects the whole media, from 0 to its duration; saving that is refused
        // with a toast and no dialog.
        assertEquals(0, trimmer.startPosition);
        assertEquals(trimmer.duration, trimmer.endPosition);
        shadowOf(activity).clickMenuItem(R.id.select);
        assertEquals("Choose a shorter part first", ShadowToast.getTextOfLatestToast());

        select(trimmer, 500, 1500);
        MaterialDialog dialog = saveDialog();
        // Save stays disabled while the name is empty and is enabled as soon as a name is typed.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("cut");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());

        // An empty pick at 2000 on a 2000 ms clip still leaves a 1000 ms range, so no zero-length
        // part can be chosen.
        select(trimmer, 2000, 2000);
        assertEquals(1000, trimmer.endPosition - trimmer.startPosition);
    }

    @Test
    public void theVideoSettingGivesTheLongestPartThatCanBeChosen() throws Exception {
        File clip = MediaFixture.clip("film", 1);
        MediaFixture.scan(clip, "film", "Cam");
        // The host reports a ten-minute video.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        // Settings "1", "2" and "3" must cap a 600,000 ms video at 120,000, 180,000 and 600,000
        // ms, that is 2, 3 and 10 minutes, both when the editor opens and when the whole length is
        // asked for.
        String[] settings = {"1", "2", "3"};
        int[] longest = {120000, 180000, 600000};
        for (int i = 0; i < settings.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("video", settings[i]).commit();
            VideoTrimmer trimmer = openEditor(2);
            assertEquals(longest[i], trimmer.endPosition);
            select(trimmer, 0, 600000);
            assertEquals(longest[i], trimmer.endPosition - trimmer.startPosition);
            // Two back presses leave the editor and then the list, so the next pass can open tile
            // 2 again from home.
            activity.onBackPressed();
            Screens.idle();
            activity.onBackPressed();
            Screens.idle();
        }
    }
}
