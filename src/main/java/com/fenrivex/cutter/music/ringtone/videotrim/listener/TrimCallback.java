package com.fenrivex.cutter.music.ringtone.videotrim.listener;

/**
 * Told by VideoTrimmer when a cut starts and ends, and of messages for the user.
 */
public interface TrimCallback {
    void onTrimStart();

    void onTrimEnd();

    void onMessage(String message);
}
