/*
 * Shows a two-column grid of six tool tiles and turns a tap on a tile into navigation inside the
 * hosting MainActivity. The grid is built from parallel title and icon lists. Building it also
 * starts loading the audio and video lists ahead of time. A tap first checks for an active
 * interstitial ad and, if there is one, hands the opening of the tool to the ad as a callback. A
 * video picked under request code 2 is passed to the router when it comes back. The fragment
 * assumes its activity is a MainActivity.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.SpanningGridLayoutManager;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.video.GridAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.AudioItemProvider;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeFragment extends Fragment implements GridAdapter.GridClickListener {
    View rootView;
    RecyclerView recyclerView;

    /**
     * Titles and icons are parallel lists: index i in each describes tile i, and openTool switches
     * on that same index, so keep both lists and the cases in openTool in the same order.
     */
    ArrayList titles = new ArrayList<>(Arrays.asList("Audio Cutter", "Audio Merger", "Video Cutter", "Video Merger",
            "Audio Video Merger", "Library"));

    ArrayList icons = new ArrayList<>(Arrays.asList(R.drawable.ic_audio_cutter_icon,
            R.drawable.ic_audio_merger_icon, R.drawable.ic_video_cutter_icon, R.drawable.ic_video_mixer_icon,
            R.drawable.ic_audio_video_merge, R.drawable.ic_library_icon));

    private void setupGrid() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // A span count of 2 lays the six tiles out as three rows of two.
        recyclerView.setLayoutManager(new SpanningGridLayoutManager(getContext(), 2));
        GridAdapter adapter = new GridAdapter(getContext(), titles, icons, this);
        recyclerView.setAdapter(adapter);

        //preload the audio and video lists
        AudioItemProvider.getAudios(getContext(), false);
        VideoQuery.getVideos(getContext());
    }

    @Override
    public void onItemClick(View view, int position) {
        // When an ad is active, openTool is wrapped in a lambda and passed to runAfter rather than
        // called here, so the tool is not opened directly in that case.
        if (getMainActivity().interstitialAd != null && getMainActivity().interstitialAd.isActive()) {
            getMainActivity().interstitialAd.runAfter(() -> openTool(position));
        } else {
            openTool(position);
        }
    }

    /**
     * Maps grid position to tool: 0 and 2 open media selection for audio and video, 1 and 3 open
     * merging for audio and video, 4 shows the video-select dialog, and 5 opens the library pager
     * for audio. Positions outside 0 to 5 do nothing.
     */
    void openTool(int position) {
        switch (position) {
            case 0:
                getMainActivity().router.showMediaSelect("AUDIO");
                break;

            case 1:
                getMainActivity().router.showMediaMerge("AUDIO");
                break;

            case 2:
                getMainActivity().router.showMediaSelect("VIDEO");
                break;

            case 3:
                getMainActivity().router.showMediaMerge("VIDEO");
                break;

            case 4:
                // Queued fragment transactions are run first, so the dialog is added after them.
                getMainActivity().getSupportFragmentManager().executePendingTransactions();
                Bundle bundle = new Bundle();
                // The dialog gets the type under the same CONSTANT_ID_TYPE key that
                // MediaSelectFragment reads its own type from.
                bundle.putString("CONSTANT_ID_TYPE", "VIDEO");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                VideoSelectFragment videoSelectFragment = new VideoSelectFragment();
                videoSelectFragment.setArguments(bundle);
                videoSelectFragment.show(fm, "Sample Fragment");
                break;

            case 5:
                getMainActivity().router.showViewPager(false, "AUDIO");
                break;

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 2 is handled; any other code or result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri mSaveIntentUri = data.getData();
            if (mSaveIntentUri != null) {
                getMainActivity().router.showVideoFromUri(mSaveIntentUri);
            } else {
                Toast.makeText(this.getContext(), R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_grid, container, false);
        // MediaSelectFragment turns on the up and home buttons, so this screen resets the title
        // and turns them off again each time its view is created.
        getMainActivity().toolbar.setTitle(R.string.app_name);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getMainActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);

        setupGrid();
        return rootView;
    }

    /**
     * The cast fails with ClassCastException under any other activity, and getActivity returns
     * null while the fragment is detached.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

}
