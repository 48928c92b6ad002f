package com.fenrivex.cutter.music.ringtone.ffmpeg.runner;

/**
 * Reports one ffmpeg run. onStart comes from the worker thread, the others on the main thread.
 */
public interface FFmpegCallback {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
