/*
 * Shows one tab of the media picker: a list of either audio or video items, chosen by the section
 * number given to newInstance, with a bottom-sheet action menu and tap-to-play for each item. The
 * list is built off the main thread by MediaLoadTask, which calls loadAdapter to replace the
 * shared adapter field and then attaches that adapter on the main thread while a progress dialog
 * is shown. A load starts when the view is created, on every resume, and when an
 * EmptyPlaceholderAlt event arrives. EventBus registration spans onStart to onStop, so sticky
 * events posted in between are delivered on the next start.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import androidx.appcompat.view.SupportMenuInflater;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.player.PlayerDialog;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;
import com.fenrivex.cutter.music.ringtone.widget.BaseRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends Fragment implements VideoAdapter.OnVideoSelectedListener {
    private BaseRecyclerView recyclerView;
    /**
     * Replaced by every completed loadAdapter call; the progress event handler and the delete
     * dialog both act on whichever instance is current.
     */
    public VideoAdapter adapter;
    /**
     * Created once per view in onCreateView, shown by each task's onPreExecute, dismissed in
     * onPostExecute, and cancelled in onDestroy if it is still showing.
     */
    ProgressDialog loadingDialog;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        RelativeLayout mainContent = rootView.findViewById(R.id.main_content);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registers list_empty, with the nomedia text, as the list's empty view.
        this.recyclerView.setEmptyView(getActivity(), rootView.findViewById(R.id.list_empty), getResources().getString(R.string.nomedia));
        loadingDialog = new ProgressDialog(getActivity());
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new MediaLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * doInBackground fills the fragment's adapter field off the main thread; onPostExecute then
     * runs on the main thread, where the RecyclerView may be touched.
     */
    class MediaLoadTask extends AsyncTask<Void, Void, VideoAdapter> {
        @Override
        protected VideoAdapter doInBackground(Void... voids) {
            loadAdapter();
            // Returns the field rather than a local. If getActivity() was null, loadAdapter
            // assigned nothing, so this is the previous adapter, or null on the first load.
            return adapter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(VideoAdapter adapter) {
            super.onPostExecute(adapter);
            recyclerView.setAdapter(adapter);
            loadingDialog.dismiss();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The guard makes cancel act only on a dialog still on screen, for example when the
        // fragment is destroyed during a load.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sticky delivery hands over an event posted while unregistered on the next onStart; removing
     * it keeps it from being handled again. The value is passed to the adapter's progress once a
     * load has set the adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValueHolder event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (adapter != null)
            adapter.updateProgress(event.value);
    }

    /**
     * Triggers a full reload; removing the sticky event keeps the next onStart from redelivering
     * it and loading again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyPlaceholderAlt event) {
        EventBus.getDefault().removeStickyEvent(event);
        new MediaLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onResume() {
        super.onResume();
        // Each resume builds a new adapter from a fresh query, so items changed while the fragment
        // was paused show up in the list.
        new MediaLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so handlers only run between start and stop.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The stored section number is a boxed Integer compared with 1: section 1 lists audio through
     * AudioItemProvider, any other value lists video through VideoQuery. For example,
     * newInstance(2, true) leads to VideoQuery.getVideos(activity, true) with type "VIDEO". The
     * arguments must have been set, as newInstance does.
     */
    void loadAdapter() {
        if (getArguments().get("section_number").equals(1)) {
            if (getActivity() != null) {
                this.adapter = new VideoAdapter(
                        (AppCompatActivity) getActivity(),
                        AudioItemProvider.getAudios(getActivity(), getArguments().getBoolean("was_get_content_intent")),
                        new VideoAdapter.OnMenuClickListener() {
                            public void onMenuClick(View v, VideoItem item) {
                                // The type string decides which menu entries appear and how play
                                // acts on this item.
                                showPopupMenu(v, item, "AUDIO");
                            }
                        },
                        this,
                        "AUDIO");
            }
        } else if (getActivity() != null) {
            this.adapter = new VideoAdapter(
                    (AppCompatActivity) getActivity(),
                    VideoQuery.getVideos(getActivity(), getArguments().getBoolean("was_get_content_intent")),
                    new VideoAdapter.OnMenuClickListener() {
                        public void onMenuClick(View v, VideoItem item) {
                            showPopupMenu(v, item, "VIDEO");
                        }
                    },
                    this,
                    "VIDEO");
        }
    }

    /**
     * wasGetContentIntent is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static LibraryFragment newInstance(int sectionNumber, Boolean wasGetContentIntent) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putBoolean("was_get_content_intent", wasGetContentIntent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates popup_filter into a MenuBuilder (a restricted support API, hence the suppression)
     * and shows it as a bottom sheet. Edit is always hidden and "set as" is hidden for videos, so
     * only audio items can become ringtones.
     */
    @SuppressLint({"RestrictedApi"})
    private void showPopupMenu(View view, final VideoItem videoItem, String type) {
        MenuBuilder builder = new MenuBuilder(getContext());
        new SupportMenuInflater(getContext()).inflate(R.menu.popup_filter, builder);
        builder.findItem(R.id.action_play).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_play));
        builder.findItem(R.id.action_edit).setVisible(false);
        if (type.equals("VIDEO")) {
            builder.findItem(R.id.action_setAs).setVisible(false);
        } else {
            builder.findItem(R.id.action_setAs).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_music_note));
        }
        builder.findItem(R.id.action_delete).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_delete));
        builder.findItem(R.id.action_info).setIcon(StyleFactory.createGreySmallStyle(CommunityMaterial.Icon.cmd_information));
        BottomSheetBuilder sheetBuilder = new BottomSheetBuilder(getContext());
        sheetBuilder.setMode(0);
        sheetBuilder.setMenu(builder);
        sheetBuilder.setItemClickListener(new BottomSheetItemClickListener() {
            public void onBottomSheetItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // The delete dialog takes an array of ids, so the single item is wrapped;
                        // the current adapter is handed over along with it.
                        long[] ids = new long[]{videoItem.id};
                        MediaUtils.showDeleteDialog(getActivity(), videoItem, ids, adapter, type);
                        return;
                    case R.id.action_info:
                        MediaUtils.showPropertiesDialog(getActivity(), videoItem, type);
                        return;
                    case R.id.action_play:
                        // Audio plays in PlayerDialog with album id 0. Video opens
                        // VideoPlayerFragment, which gets the path under the "VIDEO" key and the
                        // display name under "AUDIO".
                        if (type.equals("AUDIO")) {
                            new PlayerDialog(getActivity(), videoItem.path, videoItem.displayName, 0).show();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO", videoItem.path);
                        bundle.putString("AUDIO", videoItem.displayName);
                        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setArguments(bundle);
                        videoPlayerFragment.show(supportFragmentManager, "Sample Fragment");
                        return;
                    case R.id.action_setAs:
                        // From API 23 on, changing system settings needs a grant checked with
                        // Settings.System.canWrite; without it the user is shown the
                        // write-settings dialog instead of the ringtone dialog. Older versions go
                        // straight to the ringtone dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(getContext())) {
                                MediaUtils.showWriteSettingsDialog(getActivity());
                                return;
                            } else {
                                MediaUtils.showSetRingtoneDialog(getActivity(), videoItem);
                                return;
                            }
                        } else {
                            MediaUtils.showSetRingtoneDialog(getActivity(), videoItem);
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        sheetBuilder.createDialog().show();
    }

    public void onMediaClick(VideoItem videoItem) {
        // Items with a duration of 0 are ignored on tap. Otherwise section 1 plays in PlayerDialog
        // and any other section opens the video player, the same as the menu's play action.
        if (videoItem.duration != 0) {
            if (getArguments().get("section_number").equals(1)) {
                new PlayerDialog(getActivity(), videoItem.path, videoItem.displayName, 0).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO", videoItem.path);
                bundle.putString("AUDIO", videoItem.displayName);
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                videoPlayerFragment.setArguments(bundle);
                videoPlayerFragment.show(supportFragmentManager, "Sample Fragment");
            }
        }
    }
}
