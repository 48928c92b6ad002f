/*
 * Lists either audio or video items, chosen by the CONSTANT_ID_TYPE argument, with live search
 * filtering, sort options and a bottom-sheet action menu per item. LoadListTask builds the list on
 * the AsyncTask thread pool. Its background step creates a VideoAdapter from AudioItemProvider or
 * VideoQuery, and its post step attaches that adapter to the recycler view and closes a progress
 * dialog. A sort menu item saves a new order in SortPreferences and posts an EmptyPlaceholderAlt
 * event. The fragment is registered on EventBus from onStart to onStop, receives that event there
 * and starts the task again. Tapping an item opens the audio or video editor through the
 * activity's router.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import androidx.appcompat.view.SupportMenuInflater;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.player.PlayerDialog;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;
import com.fenrivex.cutter.music.ringtone.widget.BaseRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaSelectFragment extends Fragment implements VideoAdapter.OnVideoSelectedListener {
    /**
     * Replaced by every LoadListTask run from its background thread, and used by the search
     * listeners and the delete dialogs. It stays null until the first load has built it.
     */
    VideoAdapter adapter;
    BaseRecyclerView recyclerView;
    private SearchView searchView;
    private String mediaType;
    private InputMethodManager inputMethodManager;
    private SortPreferences sortPreferences;
    /**
     * The LoadListTask constructor reassigns this field, so it holds the dialog of the most
     * recently created task. The one made in onCreateView is replaced at once when the task is
     * built.
     */
    ProgressDialog progressDialog;

    //to make the keyboard close on search
    private void hideKeyboard() {
        // Does nothing before onCreateOptionsMenu has created the search view. When
        // inputMethodManager is null, only the focus is cleared.
        if (searchView != null) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchView.clearFocus();

        }
    }

    /**
     * Runs from LoadListTask.doInBackground and passes this fragment as the item-selection
     * listener. The menu listener opens the audio action sheet for the tapped item.
     */
    private void loadAudioAdapter() {
        adapter = new VideoAdapter((AppCompatActivity) getActivity(), AudioItemProvider.getAudios(getContext()),
                new VideoAdapter.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(View view, VideoItem video) {
                        showAudioPopup(view, video);
                    }
                }, this, mediaType);
    }

    /**
     * Same as the audio loader, but takes the video list and opens the video action sheet.
     */
    private void loadVideoAdapter() {
        adapter = new VideoAdapter((AppCompatActivity) getActivity(), VideoQuery.getVideos(getContext()),
                new VideoAdapter.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(View view, VideoItem video) {
                        showVideoPopup(view, video);
                    }
                }, this, mediaType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortPreferences = SortPreferences.getInstance(this.getContext());

        // Storage checks run in order: read-only, shared, then anything other than mounted. Each
        // shows an error dialog and returns. For example, a state of MEDIA_REMOVED passes the
        // first two checks and gets the no_sdcard message from the third.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorDialog(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            showErrorDialog(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showErrorDialog(getResources().getText(R.string.no_sdcard));
            return;
        }

        // Not reached when storage is unavailable, so inputMethodManager stays null in that case.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated before the search item is looked up, because findItem needs the
        // inflated select_options entries.
        inflater.inflate(R.menu.select_options, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE removes the width cap, so the expanded search field can fill the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
        // Both the typed text and the hint are made white.
        et.setTextColor(getResources().getColor(R.color.white));
        et.setHintTextColor(getResources().getColor(R.color.white));
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the GO and SEARCH keyboard actions are consumed, returning true after
                // closing the keyboard. Other actions return false and keep their default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                hideKeyboard();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters by the same query. Returning false leaves the SearchView to
                // run its default submit action.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The keyboard's search action only closes the keyboard, so the list filters as
                // the text changes.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_select, container, false);
        // Required for this fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Falls back to AUDIO when the key is missing. Any value other than AUDIO is treated as
        // video everywhere in this class.
        mediaType = getArguments().getString("CONSTANT_ID_TYPE", "AUDIO");

        //default title is cutter
        if (mediaType.equals("AUDIO")) {
            getMainActivity().toolbar.setTitle(getResources().getString(R.string.audio_cutter));
        } else {
            getMainActivity().toolbar.setTitle(getResources().getString(R.string.video_cutter));
        }
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMainActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = (BaseRecyclerView) rootView.findViewById(R.id.view);
        progressDialog = new ProgressDialog(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list_empty view and the no_result text are handed to BaseRecyclerView for use when
        // the list has nothing to show.
        recyclerView.setEmptyView(getContext(),
                rootView.findViewById(R.id.list_empty),
                getResources().getString(R.string.no_result));
        // THREAD_POOL_EXECUTOR runs the load in parallel, not on AsyncTask's default serial
        // executor.
        new LoadListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the dialog now in the field, which belongs to the most recently created
        // task.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Runs on the main thread, where AsyncTask must be started. The event is removed first so that
     * a sticky copy is not delivered again on the next register in onStart, which would start
     * another reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(EmptyPlaceholderAlt event) {
        EventBus.getDefault().removeStickyEvent(event);
        new LoadListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each sort case writes an order string for the current media type and then posts the
        // reload event. For example, sort by date on video stores DATE_ADDED plus " DESC", newest
        // first. Z–A on audio appends " DESC" to the default audio order.
        switch (item.getItemId()) {

            case R.id.menu_sort_by_za:
                if (mediaType.equals("AUDIO")) {
                    sortPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                } else {
                    sortPreferences.setVideoSortOrder(MediaStore.Video.Media.TITLE + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.menu_sort_by_az:
                if (mediaType.equals("AUDIO")) {
                    sortPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                } else {
                    sortPreferences.setVideoSortOrder(MediaStore.Video.Media.TITLE);
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.menu_sort_by_date:
                if (mediaType.equals("AUDIO")) {
                    sortPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                } else {
                    sortPreferences.setVideoSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.menu_sort_by_size:
                if (mediaType.equals("AUDIO")) {
                    sortPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.SIZE + " DESC");
                } else {
                    sortPreferences.setVideoSortOrder(MediaStore.Video.Media.SIZE + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.menu_sort_by_duration:
                if (mediaType.equals("AUDIO")) {
                    sortPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                } else {
                    sortPreferences.setVideoSortOrder(MediaStore.Video.Media.DURATION + " DESC");
                }
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                return true;
            case R.id.action_search:
                // Consumed here so the search item just expands its action view.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so an event posted while the fragment is
        // stopped reaches it only if it was sent as sticky.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void openVideoEditor(String path) {
        getMainActivity().router.showVideoEditor(path);

    }

    @SuppressLint("RestrictedApi")
    private void showAudioPopup(View view, VideoItem video) {
        // MenuBuilder and SupportMenuInflater are restricted APIs, hence the lint suppression. The
        // menu is never shown on its own; it only supplies the items for the bottom sheet.
        MenuBuilder popup = new MenuBuilder(getContext());
        MenuInflater inflater = new SupportMenuInflater(getContext());
        inflater.inflate(R.menu.popup_filter, popup);

        popup.findItem(R.id.action_play).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_play));
        popup.findItem(R.id.action_edit).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_pencil));
        popup.findItem(R.id.action_setAs).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_music_note));
        popup.findItem(R.id.action_delete).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_delete));
        popup.findItem(R.id.action_info).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_information));
        BottomSheetBuilder sheetBuilder = new BottomSheetBuilder(this.getContext());
        sheetBuilder.setMode(0);
        sheetBuilder.setMenu(popup);
        sheetBuilder.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem menuitem) {
                switch (menuitem.getItemId()) {
                    case R.id.action_play:
                        // Plays the audio in a dialog, using its path, display name and album id.
                        PlayerDialog playerDialog = new PlayerDialog(getActivity(), video.path, video.displayName, video.albumId);
                        playerDialog.show();
                        break;

                    case R.id.action_edit:
                        openAudioEditor(video.path);
                        break;

                    case R.id.action_setAs:
                        // On API 23 and up, changing the ringtone needs WRITE_SETTINGS. Without
                        // it, the settings dialog is shown instead of the ringtone dialog. Below
                        // API 23 the ringtone dialog opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(getContext())) {
                                MediaUtils.showWriteSettingsDialog(getActivity());
                            } else
                                MediaUtils.showSetRingtoneDialog(getActivity(), video);
                        } else MediaUtils.showSetRingtoneDialog(getActivity(), video);
                        break;

                    case R.id.action_delete:
                        // The delete dialog takes the ids in an array. Here it holds just this
                        // item's id, along with the current adapter and the AUDIO type.
                        long[] deleteItem = new long[1];
                        deleteItem[0] = video.id;
                        MediaUtils.showDeleteDialog(getActivity(), video, deleteItem, adapter, "AUDIO");
                        break;

                    case R.id.action_info:
                        MediaUtils.showPropertiesDialog(getActivity(), video, mediaType);
                        break;
                }
            }
        });
        sheetBuilder.createDialog().show();
    }

    @SuppressLint("RestrictedApi")
    private void showVideoPopup(View view, VideoItem video) {
        MenuBuilder popup = new MenuBuilder(this.getContext());
        MenuInflater menuInflater = new SupportMenuInflater(getContext());
        menuInflater.inflate(R.menu.popup_filter, popup);

        popup.findItem(R.id.action_play).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_play));
        popup.findItem(R.id.action_edit).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_pencil));
        // The video sheet hides "set as", and its click switch has no case for it.
        popup.findItem(R.id.action_setAs).setVisible(false);
        popup.findItem(R.id.action_delete).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_delete));
        popup.findItem(R.id.action_info).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_information));
        BottomSheetBuilder sheetBuilder = new BottomSheetBuilder(this.getContext());
        sheetBuilder.setMode(0);
        sheetBuilder.setMenu(popup);
        sheetBuilder.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem menuitem) {
                switch (menuitem.getItemId()) {
                    case R.id.action_play:
                        // The video player gets the file path under the "VIDEO" key and the
                        // display name under the "AUDIO" key.
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO", video.path);
                        bundle.putString("AUDIO", video.displayName);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setArguments(bundle);
                        videoPlayerFragment.show(fm, "Sample Fragment");
                        break;

                    case R.id.action_edit:
                        openVideoEditor(video.path);
                        break;

                    case R.id.action_delete:
                        long[] deleteItem = new long[1];
                        deleteItem[0] = video.id;
                        MediaUtils.showDeleteDialog(getActivity(), video, deleteItem, adapter, "VIDEO");
                        break;

                    case R.id.action_info:
                        MediaUtils.showPropertiesDialog(MediaSelectFragment.this.getContext(), video, mediaType);
                        break;
                }
            }
        });
        sheetBuilder.createDialog().show();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button, whose listener does
     * nothing extra. When onCreate shows it, onCreate has already returned early and
     * inputMethodManager stays null.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void openAudioEditor(String path) {
        // Any exception from opening the editor is logged through AppConfig instead of crashing.
        // openVideoEditor has no such guard.
        try {
            getMainActivity().router.showAudioEditor(path);
        } catch (Exception e) {
            AppConfig.getInstance().logException(e);
        }
    }

    @Override
    public void onMediaClick(VideoItem video) {
        // A tap on a list row opens the editor for its type. Non-AUDIO types go to the video
        // editor.
        if (mediaType.equals("AUDIO")) {
            openAudioEditor(video.path);
        } else {
            openVideoEditor(video.path);
        }
    }

    /**
     * Each task creates and owns its own progress dialog, and hands it to the fragment's field of
     * the same name, which onDestroy cancels.
     */
    class LoadListTask extends AsyncTask<Void, Void, VideoAdapter> {

        /**
         * The task keeps its own reference, so it dismisses the dialog it showed even after a
         * later task has replaced the fragment's field.
         */
        ProgressDialog progressDialog;

        @Override
        protected VideoAdapter doInBackground(Void... params) {
            // Runs off the main thread. It sets the fragment's adapter field through the loaders
            // and returns that same instance to onPostExecute.
            if (mediaType.equals("AUDIO")) {
                loadAudioAdapter();
            } else {
                loadVideoAdapter();
            }
            return adapter;
        }

        public LoadListTask() {
            // Runs wherever the task is created, which is the main thread in every call shown. It
            // needs getActivity to be non-null.
            progressDialog = MediaSelectFragment.this.progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            // Shown before the background step starts, and dismissed in onPostExecute.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(VideoAdapter result) {
            super.onPostExecute(result);
            // Runs on the main thread: attaches the freshly built adapter, then closes this task's
            // dialog.
            recyclerView.setAdapter(result);
            progressDialog.dismiss();
        }
    }
}
