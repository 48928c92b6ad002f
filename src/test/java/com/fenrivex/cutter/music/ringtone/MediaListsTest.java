/*
 * Drives the app's media lists against the registered media provider, filled in setUp with three
 * tones scanned as Beta (2 s), Alpha (3 s) and Gamma (1 s), an order unlike title order, so sorted
 * results can't come from insertion order. Tests cover the sort menu, which reloads the list and
 * stores the order in SortPreferences, search, the row sheet's Delete, Info and Set as actions,
 * the Library's tabs of ES_Editor outputs and merge progress, empty and unmounted states, loads
 * still running, and VideoQuery's pruning of missing files. A reload installs a new adapter, so
 * tests wait for the adapter to change before reading rows.
 */
package com.fenrivex.cutter.music.ringtone;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.mediaselect.LibraryFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.ViewPagerFragment;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    /**
     * Row of the Alpha tone; the delete test checks it is gone and the ringtone test expects it as
     * the default ringtone.
     */
    private Uri alpha;

    @Before
    public void setUp() throws Exception {
        MediaFixture.setUpDevice();
        MediaFixture.scan(MediaFixture.tone("b", 2), "Beta", "Band");
        alpha = MediaFixture.scan(MediaFixture.tone("a", 3), "Alpha", "Band");
        MediaFixture.scan(MediaFixture.tone("c", 1), "Gamma", "Band");
    }


    /**
     * Clicks a sort item and waits for the list's adapter to be replaced, which marks the reload
     * as done, then finds the loaded list again under the current fragment's view for the next
     * checks.
     */
    private RecyclerView reloaded(MainActivity activity, RecyclerView list, int menuItem) {
        RecyclerView.Adapter before = list.getAdapter();
        shadowOf(activity).clickMenuItem(menuItem);
        Screens.waitUntil(() -> list.getAdapter() != before);
        return Screens.loadedList(Screens.current(activity).getView(), R.id.view);
    }


    @Test
    public void audioListShowsTheProviderItemsInTheStoredOrderAndFiltersByName() {
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 0);
        // Before any sort is picked, rows come A to Z by title.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), Screens.rowTexts(list, R.id.song_title));

        list = reloaded(activity, list, R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), Screens.rowTexts(list, R.id.song_title));
        // Z to A is stored as a descending order on title_key, the lowercased title that scan
        // writes.
        assertEquals("title_key DESC", SortPreferences.getInstance(activity).getAlbumSongSortOrder());

        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Typing without submitting filters the list; the wait is needed because rows update
        // later, and "alp" still finds "Alpha", so the match ignores case.
        search.setQuery("alp", false);
        // An effectively final copy for the lambda, since list was reassigned.
        RecyclerView filtered = list;
        Screens.waitUntil(() -> filtered.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Alpha"), Screens.rowTexts(filtered, R.id.song_title));
    }

    @Test
    public void videoListSortsByEachStoredOrder() throws Exception {
        MediaFixture.scan(MediaFixture.clip("short", 1), "Short", "Cam");
        MediaFixture.scan(MediaFixture.clip("long", 3), "Long", "Cam");
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 2);
        // Video rows show file names rather than the titles passed to scan.
        assertEquals(Arrays.asList("long.mp4", "short.mp4"), Screens.rowTexts(list, R.id.song_title));
        list = reloaded(activity, list, R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("short.mp4", "long.mp4"), Screens.rowTexts(list, R.id.song_title));
        // Duration order puts the 3 s clip first, so the longest comes first.
        list = reloaded(activity, list, R.id.menu_sort_by_duration);
        assertEquals(Arrays.asList("long.mp4", "short.mp4"), Screens.rowTexts(list, R.id.song_title));
        // A to Z is stored as plain ascending title, while size and date below are stored
        // descending, largest and newest first.
        list = reloaded(activity, list, R.id.menu_sort_by_az);
        assertEquals("title", SortPreferences.getInstance(activity).getVideoSortOrder());
        list = reloaded(activity, list, R.id.menu_sort_by_size);
        assertEquals("_size DESC", SortPreferences.getInstance(activity).getVideoSortOrder());
        reloaded(activity, list, R.id.menu_sort_by_date);
        assertEquals("date_added DESC", SortPreferences.getInstance(activity).getVideoSortOrder());
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndTheFileAndReloads() {
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 0);
        // Row 0 is Alpha in the default order; Delete asks first, and the dialog's positive button
        // confirms.
        Screens.tapInSheet(list, 0, "Delete");
        RecyclerView.Adapter before = list.getAdapter();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> list.getAdapter() != before);
        RecyclerView reloaded = Screens.loadedList(Screens.current(activity).getView(), R.id.view);
        assertEquals(Arrays.asList("Beta", "Gamma"), Screens.rowTexts(reloaded, R.id.song_title));
        // Delete removes both the file from storage and its provider row, so querying the old row
        // URI returns no rows.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").exists());
        Cursor cursor = activity.getContentResolver().query(alpha, null, null, null, null);
        assertEquals(0, cursor.getCount());
    }

    @Test
    public void infoShowsTheItemsProperties() {
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 0);
        Screens.tapInSheet(list, 0, "Info");
        String path = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").getPath();
        assertTrue(Screens.dialogWithText("Properties").isShowing());
        // The properties text is title, path, m:ss duration and size in whole kilobytes by integer
        // division: the 3 s tone shows 0:03, and a 50,000-byte file would show 48 KB.
        assertTrue(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Alpha\n" + path + "\n0:03\n" + new File(path).length() / 1024 + " KB") != null);
    }

    @Test
    public void setAsRingtoneNeedsTheWriteSettingsGrantThenSetsTheRingtone() {
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 0);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denying the write-settings app op makes Set as send the user to the system screen that
        // grants it instead of setting the tone.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        Screens.tapInSheet(list, 0, "Set as");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the op allowed, Set as opens a list of choices, and choice 0 makes Alpha the
        // phone's default ringtone.
        Screens.tapInSheet(list, 0, "Set as");
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 0, 0);
        assertEquals(alpha, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void libraryShowsOnlyTheAppsOwnOutputsOnTheirTab() throws Exception {
        // Only files under ES_Editor count as the app's outputs: cut.mp3 under audio, merged and
        // zoom under video, while the camera clip and the Music tones stay out of the Library.
        File editor = new File(Environment.getExternalStorageDirectory(), "ES_Editor");
        MediaFixture.scan(MediaFixture.ffmpeg("-i", new File(Environment.getExternalStorageDirectory(), "Music/a.mp3").getPath(),
                new File(editor, "audio/cut.mp3").getPath()), "cut", "Music Cutter");
        MediaFixture.scan(MediaFixture.clip("camera", 1), "camera", "Cam");
        MediaFixture.scan(MediaFixture.ffmpeg("-i", new File(Environment.getExternalStorageDirectory(), "Movies/camera.mp4").getPath(),
                new File(editor, "video/merged.mp4").getPath()), "merged", "Music Cutter");
        File newer = MediaFixture.ffmpeg("-i", new File(editor, "video/merged.mp4").getPath(), new File(editor, "video/zoom.mp4").getPath());
        // Moving zoom's file time a minute later gives it a later date_added, so the newest-first
        // order zoom.mp4, merged.mp4 is fixed.
        assertTrue(newer.setLastModified(newer.lastModified() + 60000));
        MediaFixture.scan(newer, "zoom", "Music Cutter");

        MainActivity activity = Screens.startMain();
        Screens.tapTile(activity, 5);
        // Tile 5 opens the Library on tab 0, the audio outputs.
        assertEquals(Collections.singletonList("cut"), Screens.rowTexts(libraryTab(activity, 0), R.id.song_title));

        // The merge notification's intent: its outputs newest first.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("viewpager_position", "VIDEO").putExtra("was_get_content_intent", true);
        // These extras open the Library straight on the video tab, index 1.
        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        Screens.idle();
        assertEquals(Arrays.asList("zoom.mp4", "merged.mp4"), Screens.rowTexts(libraryTab(fromNotification, 1), R.id.song_title));
    }

    @Test
    public void aRunningMergeShowsItsProgressOnItsLibraryRow() throws Exception {
        // This file gets a provider row with only path and title, unlike scan's full rows; the
        // checks below expect the first Library row to show progress and the second to be a
        // finished file.
        File running = MediaFixture.ffmpeg("-f", "lavfi", "-i", "sine=duration=1",
                new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/running.mp3").getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, running.getPath());
        values.put(MediaStore.Audio.Media.TITLE, "running");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        MediaFixture.scan(MediaFixture.ffmpeg("-i", running.getPath(),
                new File(Environment.getExternalStorageDirectory(), "ES_Editor/audio/done.mp3").getPath()), "done", "Music Cutter");
        // "-re" makes ffmpeg read at real speed, so the run lasts about 3 s and the runner has a
        // command in progress while the Library opens; the last line waits for it to end so it
        // cannot reach the next test.
        FFmpegRunner runner = MediaFixture.runFor(3);

        MainActivity activity = Screens.startMain();
        // Progress posted before the Library first starts reaches it before its list is loaded.
        EventBus.getDefault().postSticky(new IntValueHolder(5));
        Screens.tapTile(activity, 5);
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == android.util.Log.ERROR));
        RecyclerView list = libraryTab(activity, 0);
        LibraryFragment audioTab = (LibraryFragment) ((ViewPagerFragment) Screens.current(activity)).getChildFragmentManager().getFragments().get(0);
        // The wait ends only when the list shows the audio tab's own adapter and row 0 is bound,
        // so its progress bar can be read.
        Screens.waitUntil(() -> list.getAdapter() == audioTab.adapter && list.findViewHolderForAdapterPosition(0) != null);
        ProgressBar bar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A later value reaches the bar already shown once the main looper runs.
        EventBus.getDefault().postSticky(new IntValueHolder(37));
        Screens.idle();
        assertEquals(37, bar.getProgress());

        // A row holder reused for a finished file shows its menu and artist and no progress.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding one holder to row 0 and then row 1 checks that binding undoes what a progress
        // row changed: bar hidden, menu and artist shown again.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.popup_menu).getVisibility());
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.song_artist).getVisibility());
        Screens.waitUntil(() -> !runner.isCommandRunning());
    }

    /**
     * Asserts the pager is on the expected tab and returns that tab's loaded list, finding its
     * fragment by the section_number argument, which counts from 1; throws AssertionError if no
     * fragment has that number.
     */
    private RecyclerView libraryTab(MainActivity activity, int tab) {
        ViewPagerFragment library = (ViewPagerFragment) Screens.current(activity);
        androidx.viewpager.widget.ViewPager pager = library.getView().findViewById(R.id.viewpager);
        assertEquals(tab, pager.getCurrentItem());
        for (Fragment fragment : library.getChildFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == tab + 1) {
                return Screens.loadedList(fragment.getView(), R.id.recyclerview);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void anEmptyListShowsItsTextAndUnmountedStorageItsError() {
        MainActivity activity = Screens.startMain();
        RecyclerView list = Screens.openTool(activity, 2);
        // With no clips scanned the video list is empty, so the list_empty view is shown with the
        // "No result" text.
        View empty = Screens.current(activity).getView().findViewById(R.id.list_empty);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No result", ((android.widget.TextView) empty).getText().toString());

        // Shared storage is not mounted, so opening the audio tool shows a platform AlertDialog
        // whose message contains "shared"; the sort menu still stores its order in that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        activity.onBackPressed();
        Screens.idle();
        Screens.openTool(activity, 0);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.getClass() == android.app.AlertDialog.class
                && shadowOf((android.app.AlertDialog) dialog).getMessage().toString().contains("shared")));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        assertEquals("title_key DESC", SortPreferences.getInstance(activity).getAlbumSongSortOrder());
    }

    @Test
    public void aListStillLoadingTakesSearchTextAndClosesItsDialogWithItsScreen() {
        // Holding AsyncTask work in a paused executor keeps the lists loading, so search text is
        // typed before any rows exist; runAll then lets the load finish, and the list must still
        // get its adapter.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        MainActivity activity = Screens.startMain();
        Screens.tapTile(activity, 4);
        // The loading dialog is cancelled first; the load itself stays queued.
        ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof android.app.ProgressDialog).findFirst().get().cancel();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        androidx.appcompat.widget.Toolbar toolbar = picker.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("a", false);
        loads.runAll();
        Screens.idle();
        assertTrue(((RecyclerView) picker.getView().findViewById(R.id.view)).getAdapter() != null);

        // The executor still holds new loads, so this second activity's loading dialog stays up;
        // destroying the activity must dismiss it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        Screens.tapTile(controller.get(), 0);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void videoQueryDropsRowsWhoseFileIsGone() throws Exception {
        File kept = MediaFixture.clip("kept", 1);
        File gone = MediaFixture.clip("gone", 1);
        MediaFixture.scan(kept, "kept", "Cam");
        Uri goneRow = MediaFixture.scan(gone, "gone", "Cam");
        assertTrue(gone.delete());
        // getVideos leaves out the row whose file was deleted and also removes that row from the
        // provider, as the last check shows.
        List<?> videos = VideoQuery.getVideos(RuntimeEnvironment.getApplication());
        assertEquals(1, videos.size());
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(goneRow, null, null, null, null).getCount());
    }
}
