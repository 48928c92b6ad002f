/*
 * Shows a full-screen dialog that lists audio or video items and hands the item the user taps back
 * to the app. The mode comes from the CONSTANT_ID_TYPE argument read in onCreate, which loadItems
 * requires; any other value than AUDIO lists videos. onCreateView starts LoadMediaTask, which
 * queries the items on a pool thread, builds a SongListAdapter with this fragment as click
 * listener, and attaches it on the UI thread while a loading dialog shows. A tap dismisses the
 * picker and then either passes the audio URI to the VideoMergeFragment at index 0 of the
 * activity's fragments or asks the router to open the video.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.video.SongListAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;
import com.fenrivex.cutter.music.ringtone.widget.BaseRecyclerView;

import java.util.ArrayList;

public class VideoSelectFragment extends DialogFragment implements SongListAdapter.SongClickListener {
    Dialog dialog;
    SongListAdapter adapter;
    /**
     * Either AUDIO or a video mode; onCreate sets it and loadItems and onSongClicked branch on it.
     */
    String mediaType;
    BaseRecyclerView recyclerView;
    Toolbar toolbar;
    private SearchView searchView;
    /**
     * loadItems replaces this whole list on the background thread.
     */
    ArrayList<VideoItem> items =new ArrayList<>();
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType=getArguments().getString("CONSTANT_ID_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.audio_video_select, null);
        toolbar=(Toolbar)view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.select_options);
        // The sort entry is hidden, so search is the only item that does anything.
        toolbar.getMenu().findItem(R.id.menu_sort_by).setVisible(false);
        toolbar.setTitle(getResources().getString(R.string.select));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        progressDialog = new ProgressDialog(getActivity());
        recyclerView=view.findViewById(R.id.view);
        recyclerView.setEmptyView(getContext(), view.findViewById(R.id.list_empty),getResources().getString(R.string.nomedia));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration decoration =
                new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The search view is set up when the search item is tapped, and set up again on
                // every later tap.
                if (menuItem.getItemId() == R.id.action_search) {
                    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                    searchView =
                            (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
                    searchView.setSearchableInfo(
                            searchManager.getSearchableInfo(getActivity().getComponentName()));
                    // Removes the default width limit, so the field fills the toolbar.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    EditText search_edit_text = searchView.findViewById(R.id.search_src_text);

                    search_edit_text.setTextColor(getResources().getColor(R.color.white));
                    search_edit_text.setHintTextColor(getResources().getColor(R.color.white));
                    search_edit_text.setOnEditorActionListener(
                            new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Search or Go on the keyboard only clears focus; filtering
                                    // happens through the query listener.
                                    if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId
                                            == EditorInfo.IME_ACTION_GO)) {
                                        clearSearchFocus();
                                        return true;
                                    }
                                    return false;
                                }
                            });

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            adapter.getFilter().filter(query);
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Nothing to filter until LoadMediaTask has built the adapter.
                            if (adapter != null)
                                adapter.getFilter().filter(newText);
                            return false;
                        }
                    });
                }
                // Every toolbar menu click is reported as handled.
                return true;
            }
        });
        // Runs on the shared thread pool, so the task does not wait behind other AsyncTasks on the
        // default serial executor.
        new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }
    private void clearSearchFocus() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the loading dialog if the fragment is destroyed before the task finishes.
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    /**
     * doInBackground fills the fragment's fields and returns that same adapter, and onPostExecute
     * attaches it on the UI thread.
     */
    class LoadMediaTask extends AsyncTask<Void, Void, SongListAdapter> {

        @Override
        protected SongListAdapter doInBackground(Void... voids) {
            loadItems();
            return adapter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(SongListAdapter adapter) {
            super.onPostExecute(adapter);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so the animation and the full-screen size are
        // applied here.
        dialog= getDialog();
        if (dialog != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Adds the dialog to the back stack, so Back or dismiss pops it. An IllegalStateException, for
     * example after state has been saved, is logged instead of thrown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.addToBackStack(null);
            // Adds and commits, keeping the entry's id so that dismiss pops it.
            show(ft, tag);
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException", "Exception", e);
        }
    }
    /**
     * Runs on the background thread. Both branches build the adapter the same way and differ only
     * in which query supplies the items.
     */
    private void loadItems(){
        if (mediaType.equals("AUDIO")){
            items= AudioItemProvider.getAudios(getContext());
            adapter=new SongListAdapter((AppCompatActivity)getActivity(), items,mediaType,this);
        } else {
            items= VideoQuery.getVideos(getContext());
            adapter=new SongListAdapter((AppCompatActivity)getActivity(), items,mediaType,this);
        }
    }
    @Override
    public void onSongClicked(VideoItem model) {
        // Dismissed first, so that popping the picker's entry leaves the screen opened below.
        dismiss();
        if (mediaType.equals("AUDIO")){
            // Assumes element 0 from getFragments() is the VideoMergeFragment that opened this picker;
            // otherwise the cast throws.
            VideoMergeFragment videoMergeFragment =(VideoMergeFragment)getMainActivity().getSupportFragmentManager().getFragments().get(0);
            videoMergeFragment.setAudioUri(Uri.parse(model.path));
        } else {
            // Video picks open through the activity's router instead of returning to a fragment.
            getMainActivity().router.showVideoFromUri(Uri.parse(model.path));
        }
    }
}
