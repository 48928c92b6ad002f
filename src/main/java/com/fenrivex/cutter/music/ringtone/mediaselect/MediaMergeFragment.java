/*
 * Lets the user pick two to four audio or video items from a list and joins them into one new file
 * with FFmpeg. onCreateView reads the media type from the arguments, and LoadItemsTask queries the
 * items off the main thread and hands a SelectableSongAdapter to the list. Sort menu items store a
 * new order and post an EmptyPlaceholderAlt event, which onMessageEvent answers by reloading.
 * Tapping an item opens an action mode where toggleSelection maintains selectedItems, and the
 * merge button opens a name dialog. The picks go to mergeVideos or mergeAudio, which build an
 * FFmpeg argument array for executeMerge; that method inserts a MediaStore row, runs the command
 * and handles progress, failure and success.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegCallback;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fenrivex.cutter.music.ringtone.services.MyForeGroundService;
import com.fenrivex.cutter.music.ringtone.video.SelectableSongAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.widget.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's SongSelectListener, so onSongSelected receives each tap on a list row.
 */
public class MediaMergeFragment extends Fragment implements SelectableSongAdapter.SongSelectListener {

    /**
     * Captured in onCreateView and cast to MainActivity by getMainActivity and by the FFmpeg
     * callbacks, so this fragment must be hosted by MainActivity.
     */
    Context context;

    private SortPreferences sortHelper;
    /**
     * True from the tap that opens the action mode until onDestroyActionMode runs; it decides
     * whether a tap starts a new selection or toggles an item in the current one.
     */
    boolean selectionMode = false;

    /**
     * Full, unfiltered result of the last load; refreshAdapter hands it back to the adapter as the
     * list to show.
     */
    ArrayList<VideoItem> mediaItems = new ArrayList<>();

    /**
     * Holds "AUDIO" or any other value, and every branch in this class treats any value other than
     * "AUDIO" as video; it is read from the "CONSTANT_ID_TYPE" argument.
     */
    String mediaType;

    /**
     * Items picked for merging, in tap order, which is also the order in which they are joined;
     * holds at most four. A new list is assigned on each new selection and when the action mode
     * ends, so refreshAdapter must pass the adapter the current instance.
     */
    ArrayList<VideoItem> selectedItems = new ArrayList<>();

    SelectableSongAdapter adapter;

    /**
     * Shown by each LoadItemsTask while it loads, and cancelled in onDestroy if it is still up.
     */
    ProgressDialog loadingDialog;

    /**
     * Non-null only while the selection action mode is open; toggleSelection ignores taps while it
     * is null.
     */
    ActionMode actionMode;

    private BaseRecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Merge progress dialog, created on the UI thread when FFmpeg starts. onPause clears it, and
     * onProgress and onFinish touch it only when it is non-null.
     */
    private ProgressDialog progressDialog;

    /**
     * Search field inside the action mode's menu, separate from the toolbar's searchView;
     * clearSearchFocus handles both fields.
     */
    private SearchView actionSearchView;


    /**
     * Builds and handles the contextual bar shown while items are selected: a merge button, a
     * search field, and a teardown that resets the selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(R.menu.home, menu);

            // Replaces the first menu item's icon with a white merge icon built by StyleFactory.
            menu.getItem(0).
                    setIcon(StyleFactory
                            .createDimensionStyle(CommunityMaterial.Icon.cmd_call_merge, getResources().getColor(R.color.white), 35));
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // The search item's action view is a RelativeLayout that wraps the SearchView, so the
            // SearchView is looked up inside it by R.id.edt_search.
            RelativeLayout mSearchEditView = (RelativeLayout) menu.findItem(R.id.menu_search_item).getActionView();
            actionSearchView = (SearchView) mSearchEditView.findViewById(R.id.edt_search);
            actionSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            actionSearchView.setMaxWidth(Integer.MAX_VALUE);


            if (actionSearchView != null) {
                EditText txtSearch = (EditText) actionSearchView.findViewById(R.id.search_src_text);

                // The Go and Search keys are consumed and only drop focus from both search fields.
                txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO ||
                                actionId == EditorInfo.IME_ACTION_SEARCH) {
                            clearSearchFocus();
                            return true;
                        }
                        return false;
                    }
                });
                actionSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Filters the adapter on every text change; submitting does nothing extra
                        // here, because its handler returns false.
                        adapter.getFilter().filter(query);
                        return false;
                    }
                });
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.select:

                    // A merge needs at least two picks, and toggleSelection caps the selection at
                    // four, so the save dialog only ever sees two to four items.
                    if (selectedItems.size() < 2) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_min), Toast.LENGTH_SHORT).show();
                    } else {
                        showSaveDialog();
                    }

                    return true;

                case R.id.action_search:
                    // Returning false leaves the search item to its own action view.
                    return false;

                default:
                    return false;
            }
        }

        // Ends the selection: clears the mode reference and the flag, assigns a new empty
        // selectedItems, then lets refreshAdapter push that empty list to the adapter so no row
        // stays checked. This runs both when the user closes the bar and right after a merge is
        // started from the save dialog.
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();

            refreshAdapter();


        }
    };


    private void clearSearchFocus() {
        if (searchView != null) {

            searchView.clearFocus();
        }

        if (actionSearchView != null) {
            actionSearchView.clearFocus();
        }

    }

    /**
     * Asks for the output name and, on Save, starts the merge for the current media type. The
     * input callback is empty because the typed name is read from the dialog's edit text inside
     * onPositive.
     */
    private void showSaveDialog() {
        String nameHint = mediaType.equals("AUDIO") ? getString(R.string.enter_name) : getString(R.string.enter_video_name);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(getString(R.string.file_save_title)).
                input(nameHint, "",  false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        });

        builder.positiveText(getString(R.string.file_save_button_save)).
                negativeText(getString(R.string.file_save_button_cancel)).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                final String filename = dialog.getInputEditText().getText().toString();

                                // Keeps a reference to the current list before actionMode.finish()
                                // assigns a new empty list to the field, so the merge still
                                // receives the user's picks.
                                final List<VideoItem> selected = selectedItems;

                                if (!mediaType.equals("AUDIO")) {
                                    // The code uses index 0 of the returned array as the display
                                    // name and index 1 as the output path; video gets the ".mp4"
                                    // extension and audio gets ".mp3" below.
                                    String[] fileChecker = MediaUtils
                                            .buildUniqueFilePath(filename, ".mp4", "VIDEO");
                                    String displayname = fileChecker[0];
                                    String filepath = fileChecker[1];
                                    mergeVideos(displayname, filepath, selected);

                                    // Finishing the action mode after the merge call resets the
                                    // selection; the merge already holds its own reference to the
                                    // picked items.
                                    actionMode.finish();
                                } else {
                                    String[] fileChecker = MediaUtils
                                            .buildUniqueFilePath(filename, ".mp3", "AUDIO");
                                    String displayname = fileChecker[0];
                                    String filepath = fileChecker[1];

                                    mergeAudio(displayname, filepath, selected);
                                    actionMode.finish();
                                }
                            }
                        }
                ).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }


        );

        builder.show();
    }


    /**
     * Runs on LoadItemsTask's background thread. It queries audio through AudioItemProvider or
     * video through VideoQuery, then builds a new adapter that shares mediaItems and
     * selectedItems. The adapter is stored in the field and returned by doInBackground, and
     * onPostExecute attaches it on the main thread.
     */
    private void loadMediaList() {
        if (mediaType.equals("AUDIO")) {
            mediaItems = AudioItemProvider.getAudios(getContext());
            adapter = new SelectableSongAdapter(((AppCompatActivity) getActivity()), mediaItems, selectedItems, mediaType, this);
        } else {
            mediaItems = VideoQuery.getVideos(getContext());
            adapter = new SelectableSongAdapter(((AppCompatActivity) getActivity()), mediaItems, selectedItems, mediaType, this);
        }
    }

    private void showAlreadyRunningToast() {
        Toast.makeText(getContext(), R.string.alreadyRunning, Toast.LENGTH_SHORT).show();
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the toolbar menu with search and sort entries, connects the SearchView to the
     * activity's searchable configuration, and colours its text and hint white.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.select_options, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setTextColor(getResources().getColor(R.color.white));
        txtSearch.setHintTextColor(getResources().getColor(R.color.white));

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clearSearchFocus();
                    return true;
                }
                return false;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting filters with the full query as well as each text change doing so.
                adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The keyboard's search action only drops focus, so the list filters as the text
                // changes.
                if (adapter != null)
                    adapter.getFilter().filter(s);
                return false;
            }

        });


    }

    /**
     * Reads the media type, sets the toolbar title and up button on MainActivity, prepares the
     * list and starts the first load. context must be assigned before getMainActivity is called,
     * because that method casts this field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.media_select, container, false);
        setHasOptionsMenu(true);

        context = getContext();

        Bundle b = getArguments();
        // When the arguments bundle has no "CONSTANT_ID_TYPE" entry, the type falls back to
        // "AUDIO".
        mediaType = b.getString("CONSTANT_ID_TYPE", "AUDIO");


        if (mediaType.equals("AUDIO")) {

            getMainActivity().toolbar.setTitle(getResources().getString(R.string.audio_merger));
        }else {
            getMainActivity().toolbar.setTitle(getResources().getString(R.string.video_merger));
        }

        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMainActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

        sortHelper = SortPreferences.getInstance(getContext());
        loadingDialog = new ProgressDialog(getActivity());


        recyclerView = view.findViewById(R.id.view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registers the empty-state view and its no-media message with BaseRecyclerView.
        recyclerView.setEmptyView(getContext(), view.findViewById(R.id.list_empty), getResources().getString(R.string.nomedia));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);


        recyclerView.addItemDecoration(dividerItemDecoration);


        // Runs on the thread pool executor so this load does not wait behind other AsyncTasks on
        // the default serial executor.
        new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        return view;
    }

    /**
     * Cancels a loading dialog that is still showing and detaches the adapter from the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        recyclerView.setAdapter(null);

    }


    /**
     * Reload trigger for sort changes and merge events. Because the subscription is sticky, an
     * event posted while the fragment was unregistered between onStop and onStart still arrives on
     * the next registration. Removing the event first stops it from being delivered again to later
     * registrations, and each delivery starts a fresh LoadItemsTask.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyPlaceholderAlt event) {
        EventBus.getDefault().removeStickyEvent(event);
        new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                return false;

            // Z to A reverses the media store's default sort order by appending " DESC"; the
            // posted event then reloads the list in that order.
            case R.id.menu_sort_by_za:
                if (mediaType.equals("AUDIO")) {
                    sortHelper.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                } else {
                    sortHelper.setVideoSortOrder(MediaStore.Video.Media.DEFAULT_SORT_ORDER + " DESC");

                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.menu_sort_by_az:

                if (mediaType.equals("AUDIO")) {
                    sortHelper.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                } else {
                    sortHelper.setVideoSortOrder(MediaStore.Video.Media.DEFAULT_SORT_ORDER);
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;

            // Newest first by DATE_ADDED; the size and duration entries below likewise sort
            // largest first.
            case R.id.menu_sort_by_date:

                if (mediaType.equals("AUDIO")) {
                    sortHelper.setAlbumSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                } else {
                    sortHelper.setVideoSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
                }

                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;

            case R.id.menu_sort_by_size:

                if (mediaType.equals("AUDIO")) {
                    sortHelper.setAlbumSongSortOrder(MediaStore.Audio.Media.SIZE + " DESC");
                } else {
                    sortHelper.setVideoSortOrder(MediaStore.Video.Media.SIZE + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;

            case R.id.menu_sort_by_duration:
                if (mediaType.equals("AUDIO")) {
                    sortHelper.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                } else {
                    sortHelper.setVideoSortOrder(MediaStore.Video.Media.DURATION + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Dismisses the merge progress dialog and drops the reference. Because onProgress and onFinish
     * check for null, a running merge carries on without updating the dialog until a new one is
     * created.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    /**
     * Registers with EventBus only while the fragment is started, so reload events and sticky
     * events reach onMessageEvent only in that window; onStop unregisters.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }



    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Casts the context captured in onCreateView: it returns null before that point and throws
     * ClassCastException if the host is not MainActivity.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) context;

    }


    /**
     * Points the adapter back at the current selection list and at the full item list, then
     * redraws every row. This is needed because selectedItems is reassigned elsewhere, and it also
     * shows the full list again after a search. It must not run before the first load has created
     * the adapter.
     */
    public void refreshAdapter() {


        adapter.selectedSongs = selectedItems;
        adapter.filteredSongs = mediaItems;

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes one item while the action mode is open. Removing always works, and adding is
     * refused at four items with a toast specific to the media type. The title then shows the
     * count; for example, three picks give "3 " followed by the file string. Removing the last
     * pick finishes the mode, which clears the selection.
     */
    public void toggleSelection(VideoItem model) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (actionMode != null) {
            if (selectedItems.contains(model)) {
                selectedItems.remove(model);
            } else if (selectedItems.size() == 4) {
                if (mediaType.equals("AUDIO")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_max_songs), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_max_video), Toast.LENGTH_SHORT).show();
                }
            } else {
                selectedItems.add(model);
            }

            if (selectedItems.size() > 0) {
                actionMode.setTitle(selectedItems.size() + " " + getResources().getString(R.string.file));
            } else {
                actionMode.finish();
            }
            refreshAdapter();
        }
    }


    /**
     * Builds an FFmpeg command that joins the picks, in selection order, into one video with
     * sound. The durations are summed first and compared with 30*60*1000 = 1,800,000, so they are
     * treated as milliseconds. For example, picks of 10 and 25 minutes sum to 2,100,000, which
     * only shows the length toast instead of running the merge.
     */
    private void mergeVideos(CharSequence title, String path, List<VideoItem> selectedItems) {


        int duration = 0;

        for (int i = 0; i < selectedItems.size(); i++) {
            duration = duration + (int) selectedItems.get(i).duration;
        }


        ArrayList<String> cmd = new ArrayList<>();

        // Each input is passed as "-i <path>"
        for (int i = 0; i < selectedItems.size() * 2; i++) {
            // Even slots hold "-i" and odd slots hold the path of item i/2, so two picks give "-i
            // p0 -i p1".
            if (i % 2 == 0) {
                cmd.add(i, "-i");
            } else {
                cmd.add(i, selectedItems.get(i / 2).path);
            }
        }

        // "-strict experimental" lets FFmpeg use encoders that it marks as experimental.
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-filter_complex");

        // For each input i, the video stream gets its timestamps reset to start at zero, its
        // sample and display aspect ratios set, and is scaled, then labelled [v i]. The audio
        // stream gets its timestamps reset and is labelled [a i].
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            s = s.append("[" + i + ":v]setpts=PTS-STARTPTS,setsar=1,setdar=4/3,scale=1280*720[v" + i + "]; " +
                    "[" + i + ":a]asetpts=PTS-STARTPTS[a" + i + "];");
        }


        // The labels are then listed in pairs, [v0][a0][v1][a1] and so on, because concat takes
        // one video and one audio stream per segment.
        for (int i = 0; i < selectedItems.size(); i++) {
            s = s.append("[v" + i + "][a" + i + "]");
        }

        // With two picks the graph ends in "[v0][a0][v1][a1]concat=n=2:v=1:a=1[v][a]", and the two
        // outputs [v] and [a] are mapped into the file next.
        cmd.add(s + "concat=n=" + selectedItems.size() + ":v=1:a=1[v][a]");

        cmd.add("-map");
        cmd.add("[v]");

        cmd.add("-map");
        cmd.add("[a]");
        // Sets the encoder speed preset and the constant rate factor; a low CRF such as 5 means
        // higher quality and larger output.
        cmd.add("-preset");
        cmd.add("medium");
        cmd.add("-crf");
        cmd.add("5");
        cmd.add(path);
        cmd.add("-y");


        String[] mapscmd = new String[cmd.size()];

        cmd.toArray(mapscmd);

        if (duration > 30 * 60 * 1000) {
            Toast.makeText(getContext(), getResources().getString(R.string.videolength), Toast.LENGTH_SHORT).show();
        } else {
            executeMerge(mapscmd, title.toString(), path, selectedItems);
        }
    }


    /**
     * Builds a concat command for two to four audio inputs in selection order, with no length
     * limit. Each input's first stream feeds the filter; for three picks the graph is
     * "[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]", and [out] is mapped to the output path.
     */
    public void mergeAudio(String title, String path, List<VideoItem> videos) {

        ArrayList<String> cmd = new ArrayList<>();

        for (int i = 0; i < videos.size() * 2; i++) {

            if (i % 2 == 0) {
                cmd.add(i, "-i");
            } else {
                cmd.add(i, videos.get(i / 2).path);
            }
        }

        ArrayList<String> cmd2 = new ArrayList<>();

        cmd2.addAll(cmd);

        cmd2.add("-filter_complex");

        // Only sizes 2, 3 and 4 add a filter; the two-item minimum in the action bar and the
        // four-item cap in toggleSelection keep the count within that range.
        switch (videos.size()) {
            case 2:
                cmd2.add("[0:0][1:0]concat=n=2:v=0:a=1[out]");

                break;
            case 3:
                cmd2.add("[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]");

                break;
            case 4:
                cmd2.add("[0:0][1:0][2:0][3:0]concat=n=4:v=0:a=1[out]");

                break;
        }

        cmd2.add("-map");
        cmd2.add("[out]");
        cmd2.add(path);

        String[] mapscmd = new String[cmd2.size()];
        cmd2.toArray(mapscmd);
        executeMerge(mapscmd, title, path, videos);

    }


    /**
     * Inserts a MediaStore row for the output path before running, sets the activity result to
     * that row's Uri, then starts FFmpeg. Its callbacks drive the foreground service, the progress
     * dialog, cleanup on failure and the final save. The inserted Uri and the media type are
     * passed on to the runner as well.
     */
    private void executeMerge(final String[] cmd, final String title, final String path, final List<VideoItem> videos) {

        if (MediaUtils.isCommandRunning()) {
            showAlreadyRunningToast();
        }

        Uri insertUri;

        // Appending an empty string turns the CharSequence from getText into a String; this artist
        // name is written on both audio and video rows.
        String artist_name = AppConfig.getInstance().getText(R.string.artist_name) + "";

        // For audio, DATA holds the file path and IS_MUSIC marks the row as music. The table comes
        // from getContentUriForPath, which chooses the internal or external table from the path.
        if (mediaType.equals("AUDIO")) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);

            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist_name);

            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            insertUri = getActivity().getContentResolver().insert(uri, values);
        } else {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);

            values.put(MediaStore.Video.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist_name);

            // Video rows always go into the external volume's table.
            insertUri = getActivity().getContentResolver().insert(MediaStore.Video.Media.getContentUri("external"), values);
        }


        final Intent intent = new Intent().setData(insertUri);
        // The result is set as soon as the row is inserted, before FFmpeg has produced the file;
        // a run refused because another one is running takes both back.
        getActivity().setResult(Activity.RESULT_OK, intent);

        try {

            // The runner receives the command, this callback, a context, the inserted row's Uri
            // and the media type.
            FFmpegRunner.getInstance(getContext()).execute(cmd, new FFmpegCallback() {
                // Summed in onStart and reused by onSuccess to record the output length, so
                // onSuccess depends on onStart having run first.
                int totalDuration = 0;

                @Override
                public void onStart() {

                    try {
                        Thread.sleep(200);

                        // Starts MyForeGroundService with the output title and the merge label as
                        // extras; onFailure and onFinish send the matching stop action.
                        Intent startIntent = new Intent(context, MyForeGroundService.class);
                        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                        startIntent.putExtra("https://play.google.com/store/apps/details?id=", title);
                        startIntent.putExtra("CONSTANT_ID_TYPE", context.getResources().getString(R.string.merge));
                        context.startService(startIntent);

                        for (int i = 0; i < videos.size(); i++) {
                            totalDuration = totalDuration + (int) videos.get(i).duration;
                        }
                        // Publishes the total length of the inputs in MediaUtils before any
                        // progress lines arrive.
                        MediaUtils.setClipLengthMillis(totalDuration);

                        final MainActivity mainActivity = (MainActivity) context;

                        // The dialog is built through runOnUiThread so it is created on the main
                        // thread. It is skipped when the activity is finishing or the fragment is
                        // no longer added.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mainActivity.isFinishing() && isAdded()) {
                                    progressDialog = new ProgressDialog(mainActivity);
                                    progressDialog.setMessage(context.getString(R.string.merge));
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setMax(100);
                                    progressDialog.setCancelable(false);

                                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.stop), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    progressDialog.show();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(String message) {


                    // A progress line that mentions the output path posts EmptyPlaceholderAlt,
                    // which makes the list reload.
                    if (message.contains(path)) {
                        EventBus.getDefault().post(new EmptyPlaceholderAlt());

                    }

                    // The percentage from parseSpeedPercent goes to the dialog, whose maximum is
                    // 100. It is also posted as a sticky IntValueHolder, so subscribers that
                    // register later still receive the latest value.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress((int) MediaUtils.parseSpeedPercent(message));
                    }

                    EventBus.getDefault().postSticky(new IntValueHolder((int) MediaUtils.parseSpeedPercent(message)));

                }

                @Override
                public void onFailure(String message) {

                    // FFmpeg's out-of-space message gets its own toast, and every other failure
                    // shows the generic merge-failed text.
                    if (message.contains("No space left on device")) {

                        Toast.makeText(context, context.getResources().getString(R.string.no_space), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.mergeFailed), Toast.LENGTH_SHORT).show();

                    }
                    // Stops the foreground service, using the same title extra that was used to
                    // start it.
                    Intent stopIntent = new Intent(context, MyForeGroundService.class);
                    stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    stopIntent.putExtra("https://play.google.com/store/apps/details?id=", title);
                    context.startService(stopIntent);
                    // Deletes the MediaStore row that was inserted before the run by matching its
                    // DATA column to the output path.
                    if (mediaType.equals("AUDIO")) {

                        if (path != null) {

                            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,

                                    MediaStore.Audio.Media.DATA + "=?", new String[]{path});
                        }
                    } else {

                        if (path != null) {

                            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,

                                    MediaStore.Video.Media.DATA + "=?", new String[]{path});
                        }
                    }
                    Log.i("g", "onFailure: " + message);

                }

                // Records the title, path and summed duration in the media store through
                // MediaUtils for the current type, then opens the file-created dialog on
                // MainActivity.
                @Override
                public void onSuccess(String message) {

                    if (mediaType.equals("AUDIO")) {
                        MediaUtils.saveAudioToMediaStore(title, path, totalDuration);

                    } else {
                        MediaUtils.saveVideoToMediaStore(title, path, totalDuration);

                    }

                    if (context != null) {

                        MediaUtils.createOpenFileDialog(((MainActivity) context), context.getResources()
                                .getString(R.string.file_created)
                                , mediaType);


                    }
                }


                // Hides the progress dialog, stops the foreground service when a
                // NotificationManager is available, and posts EmptyPlaceholderAlt so the list
                // reloads and shows the new file.
                @Override
                public void onFinish() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notificationManager != null) {
                        Intent stopservice = new Intent(context, MyForeGroundService.class);
                        stopservice.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                        stopservice.putExtra("https://play.google.com/store/apps/details?id=", title);
                        context.startService(stopservice);
                    }

                    EventBus.getDefault().post(new EmptyPlaceholderAlt());
                }

            }, getContext(), insertUri,
                    mediaType
            );

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // Nothing runs, so the row inserted above goes and the result is no longer OK.
            getActivity().getContentResolver().delete(insertUri, null, null);
            getActivity().setResult(Activity.RESULT_CANCELED);
        }


    }


    /**
     * The first tap starts a fresh selection and opens the action mode, and later taps toggle
     * items. The mode has to be started before toggleSelection, because toggleSelection ignores
     * taps while actionMode is null.
     */
    @Override
    public void onSongSelected(VideoItem mediaItem) {

        if (selectionMode) {
            toggleSelection(mediaItem);
        } else {
            selectedItems = new ArrayList<>();
            selectionMode = true;
            if (actionMode == null) {
                actionMode = getActivity().startActionMode(actionModeCallback);
            }
            toggleSelection(mediaItem);
        }
    }

    /**
     * Loads in three steps: onPreExecute shows the loading dialog on the main thread,
     * doInBackground queries the media and builds the adapter, and onPostExecute attaches that
     * adapter and dismisses the dialog. Each sort change or merge event starts a new task, which
     * replaces the adapter.
     */
    class LoadItemsTask extends AsyncTask<Void, Void, SelectableSongAdapter> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        @Override
        protected SelectableSongAdapter doInBackground(Void... params) {
            loadMediaList();
            return adapter;
        }

        @Override
        protected void onPostExecute(SelectableSongAdapter result) {
            super.onPostExecute(result);
            recyclerView.setAdapter(result);
            loadingDialog.dismiss();
        }
    }


}
