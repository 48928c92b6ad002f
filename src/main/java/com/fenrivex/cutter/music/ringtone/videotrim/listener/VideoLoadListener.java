package com.fenrivex.cutter.music.ringtone.videotrim.listener;

import android.net.Uri;

/**
 * Told by VideoTrimmer once the media is loaded and the selection can be made.
 */
public interface VideoLoadListener {
    void onVideoReady(Uri uri);
}
