/*
 * Replaces whatever fragment sits in the host activity's R.id.fragment_container with a newly
 * built screen. Each show method packs its parameters into a Bundle, sets it as the new fragment's
 * arguments, and runs replace on a fresh transaction. Six of the seven show methods also add a
 * back-stack entry, park the transaction in the activity's pendingTransaction field and commit it
 * through commitPending straight away. showHomeFragment instead commits directly, with no
 * back-stack entry.
 */
package com.fenrivex.cutter.music.ringtone.activities;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.mediaselect.AudioEditorFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.HomeFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.MediaMergeFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.MediaSelectFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.TrimmerFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.VideoMergeFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.ViewPagerFragment;

public class FragmentNavigator {
    /**
     * Host whose fragment manager and pendingTransaction field every method here uses; it must be
     * non-null before any call.
     */
    public BaseActivity activity;

    public FragmentNavigator(BaseActivity activity) {
        this.activity = activity;

    }

    /**
     * Calls commit() once on the stored transaction and clears the field. A second call with nothing
     * stored does nothing.
     */
    public void commitPending() {
        if (activity.pendingTransaction != null) {
            activity.pendingTransaction.commit();
            activity.pendingTransaction = null;
        }
    }

    /**
     * Unlike the screens below, this transaction gets no addToBackStack call.
     */
    public void showHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction FT =activity.getSupportFragmentManager().beginTransaction();
        FT.replace(R.id.fragment_container,
                homeFragment);
        // Committed directly, so a transaction already parked in pendingTransaction is left
        // untouched by this call.
        FT.commit();
    }
    public   void showMediaMerge(String type) {
        Bundle bundle = new Bundle();
        // The type string goes in under CONSTANT_ID_TYPE, the same key showMediaSelect gives its
        // fragment.
        bundle.putString("CONSTANT_ID_TYPE", type);

        FragmentTransaction FT = activity.getSupportFragmentManager().beginTransaction();
        MediaMergeFragment fragment = new MediaMergeFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        // Every screen below passes MediaSelectFragment's class name to addToBackStack, whatever
        // fragment it shows.
        FT.addToBackStack(MediaSelectFragment.class.getName());
        // Because commitPending runs on the next line, the parked transaction is committed at once
        // and the field is null again when this method returns.
        activity.pendingTransaction = FT;
        commitPending();
    }


    public   void showVideoEditor(String uri) {
        Bundle bundle = new Bundle();
        // The uri string is stored unchanged under EXTRA_VIDEO_PATH; showVideoFromUri uses the
        // same key but stores only the path part of a Uri.
        bundle.putString("EXTRA_VIDEO_PATH", uri);
        FragmentTransaction FT = activity.getSupportFragmentManager().beginTransaction();
        TrimmerFragment fragment = new TrimmerFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        FT.addToBackStack(MediaSelectFragment.class.getName());
        activity.pendingTransaction = FT;
        commitPending();
    }

    public   void showAudioEditor(String uri) {
        Bundle bundle = new Bundle();
        // EXTRA_AUDIO_PATH carries the given string as is; nothing here checks it for null or
        // empty.
        bundle.putString("EXTRA_AUDIO_PATH", uri);
        FragmentTransaction FT = activity.getSupportFragmentManager().beginTransaction();
        AudioEditorFragment fragment = new AudioEditorFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        FT.addToBackStack(MediaSelectFragment.class.getName());
        activity.pendingTransaction = FT;
        commitPending();
    }

    public   void showMediaSelect(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("CONSTANT_ID_TYPE", type);

        FragmentTransaction FT = activity.getSupportFragmentManager().beginTransaction();
        MediaSelectFragment fragment = new MediaSelectFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        FT.addToBackStack(MediaSelectFragment.class.getName());
        activity.pendingTransaction = FT;
        commitPending();
    }

    public   void showVideoFromUri(Uri data) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_VIDEO_PATH", data.getPath());
        FragmentTransaction FT = activity.getSupportFragmentManager().beginTransaction();
        // This method opens VideoMergeFragment, not TrimmerFragment, although both are given their
        // input under EXTRA_VIDEO_PATH.
        VideoMergeFragment fragment = new VideoMergeFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        FT.addToBackStack(MediaSelectFragment.class.getName());
        activity.pendingTransaction = FT;
        commitPending();
    }


    public   void showViewPager(boolean wasGetContentIntent, String viewPagerPosition) {

        Bundle bundle = new Bundle();
        // These are the same two keys MainActivity.openStartFragment copies from its launch
        // intent, but here the fragment also gets a back-stack entry, which that path does not
        // add.
        bundle.putBoolean("was_get_content_intent", wasGetContentIntent);
        bundle.putString("viewpager_position", viewPagerPosition);

        FragmentTransaction FT =
                activity.getSupportFragmentManager().beginTransaction();
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setArguments(bundle);
        FT.replace(R.id.fragment_container, fragment);
        FT.addToBackStack(MediaSelectFragment.class.getName());
        activity.pendingTransaction = FT;
        commitPending();
    }
}
