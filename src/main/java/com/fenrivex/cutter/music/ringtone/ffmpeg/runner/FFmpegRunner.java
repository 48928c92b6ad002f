package com.fenrivex.cutter.music.ringtone.ffmpeg.runner;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time as a process off the main thread. The program is the one named
 * by the system property "ffmpeg.binary", or "ffmpeg" found on the PATH.
 */
public class FFmpegRunner {
    private static FFmpegRunner instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public static synchronized FFmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegRunner();
        }
        return instance;
    }

    public boolean isCommandRunning() {
        return running;
    }

    /**
     * Calls onStart on the worker thread, hands every line ffmpeg prints to onProgress, then ends
     * in onSuccess (exit code 0) or onFailure with the whole output, and onFinish.
     */
    public synchronized void execute(String[] args, FFmpegCallback callback, Context context, Uri uri, String type)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.binary", "ffmpeg"));
        command.add("-nostdin");
        command.addAll(Arrays.asList(args));
        new Thread(() -> {
            callback.onStart();
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progressLine = line;
                    mainHandler.post(() -> callback.onProgress(progressLine));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
                success = false;
            }
            final boolean succeeded = success;
            mainHandler.post(() -> {
                running = false;
                if (succeeded) {
                    callback.onSuccess(output.toString());
                } else {
                    callback.onFailure(output.toString());
                }
                callback.onFinish();
            });
        }).start();
    }
}
