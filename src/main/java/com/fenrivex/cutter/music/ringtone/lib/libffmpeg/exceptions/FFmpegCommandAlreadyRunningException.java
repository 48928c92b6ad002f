package com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions;

/**
 * Thrown when an ffmpeg command is started while another one runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
