package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.videotrim.VideoTrimmer;

/**
 * The Audio Cutter's editor for the file in the "EXTRA_AUDIO_PATH" argument. It is TrimmerFragment
 * with its VideoTrimmer set to cut audio into the editor's audio folder.
 */
public class AudioEditorFragment extends TrimmerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        getArguments().putString("EXTRA_VIDEO_PATH", getArguments().getString("EXTRA_AUDIO_PATH"));
        View view = super.onCreateView(inflater, group, bundle);
        ((VideoTrimmer) view.findViewById(R.id.timeLine)).mediaType = "AUDIO";
        getMainActivity().toolbar.setTitle(R.string.audio_cutter);
        return view;
    }
}
