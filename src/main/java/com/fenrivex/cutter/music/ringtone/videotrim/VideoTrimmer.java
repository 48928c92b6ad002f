/*
 * Inflates a timeline with a VideoView, start and end SeekBars, and a text line, all measured in
 * milliseconds. setMaxDuration must come before setVideoURI, because loading sets the end to the
 * lesser of the length and the maximum. The two bar listeners keep the selection at least
 * MIN_LENGTH long and at most maxDuration long. saveVideo inserts a media row, runs ffmpeg through
 * FFmpegRunner, and completes or removes the row from the callbacks. It reports to trimCallback,
 * which must be set first because it is called without a null check.
 */
package com.fenrivex.cutter.music.ringtone.videotrim;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegCallback;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.videotrim.listener.TrimCallback;
import com.fenrivex.cutter.music.ringtone.videotrim.listener.VideoLoadListener;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays a video (or, with mediaType "AUDIO", an audio file) and lets the user choose the part to
 * keep with a start and an end bar, at most maxDuration long. saveVideo cuts that part into a new
 * file with ffmpeg. Positions are in milliseconds.
 */
public class VideoTrimmer extends FrameLayout {
    /**
     * Selection bounds and full length in milliseconds; the bars' progress uses the same scale.
     */
    public int startPosition;
    public int endPosition;
    public int duration;
    /**
     * Created on the main thread once the run starts, and left null if the activity was finishing
     * then.
     */
    public ProgressDialog progressDialog;
    /**
     * "AUDIO" writes an .mp3 into the audio folder and the audio table. Any other value writes an
     * .mp4 into the video folder and the video table.
     */
    public String mediaType = "VIDEO";
    /** The shortest part that the bars keep between them. */
    private static final int MIN_LENGTH = 1000;

    private final VideoView videoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView informationView;
    /**
     * Zero until setMaxDuration is called, which would pin the end at 0 on load.
     */
    private int maxDuration;
    private Uri source;
    private TrimCallback trimCallback;
    private VideoLoadListener videoLoadListener;

    public VideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = findViewById(R.id.video_loader);
        startBar = findViewById(R.id.start_bar);
        endBar = findViewById(R.id.end_bar);
        informationView = findViewById(R.id.video_information);
        // Tapping pauses a playing video; otherwise playback restarts from the selection start.
        videoView.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.seekTo(startPosition);
                videoView.start();
            }
        });
        startBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start stops a second short of the end; the end follows the start when the
                // part would grow past the maximum length.
                startPosition = Math.max(0, Math.min(progress, endPosition - MIN_LENGTH));
                endPosition = Math.min(endPosition, startPosition + maxDuration);
                // For example, with the end at 10000, dragging the start to 9500 leaves it at
                // 9000. showSelection then writes the clamped values back, so the thumbs match the
                // positions.
                showSelection();
                videoView.seekTo(startPosition);
            }
        });
        endBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, with the start at 5000 and a maximum of 30000, dragging the end to
                // 40000 keeps the end at 40000 and pulls the start up to 10000.
                endPosition = Math.max(progress, startPosition + MIN_LENGTH);
                startPosition = Math.max(startPosition, endPosition - maxDuration);
                showSelection();
            }
        });
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000.
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds * 1000;
    }

    public void setOnTrimVideoListener(TrimCallback callback) {
        trimCallback = callback;
    }

    public void setOnVideoListener(VideoLoadListener listener) {
        videoLoadListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Loads the media, selects its beginning up to the maximum length and reports it ready.
     */
    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uri.toString());
        // The metadata duration string is in milliseconds, the same scale as the bars.
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            // release is declared to throw IOException, so it is caught here.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        startPosition = 0;
        // A 90-second file with a 30-second maximum starts as 0 to 30000.
        endPosition = Math.min(duration, maxDuration);
        showSelection();
        if (videoLoadListener != null) {
            videoLoadListener.onVideoReady(uri);
        }
    }

    /**
     * Cuts the chosen part into a new file in the editor's folder and registers it in the media
     * provider. The row is inserted before the run and removed again if ffmpeg fails.
     */
    public void saveVideo(String name, MainActivity activity, RelativeLayout layout) {
        boolean audio = mediaType.equals("AUDIO");
        String[] output = MediaUtils.buildUniqueFilePath(name, audio ? ".mp3" : ".mp4", mediaType);
        String displayName = output[0];
        String path = output[1];
        Uri table = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.ARTIST, AppConfig.getInstance().getText(R.string.artist_name) + "");
        if (audio) {
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        }
        // The row carries a path but no duration, which is how AudioItemProvider tells a cut still
        // being written. onSuccess fills it in, and failure paths delete it by path.
        Uri newUri = activity.getContentResolver().insert(table, values);

        // -ss before -i seeks the input, and -t limits the output length. For example, a selection
        // of 12500 to 42500 gives "-ss 12.500 -t 30.000".
        int length = endPosition - startPosition;
        // An audio cut keeps no picture (cover art); a video cut keeps no subtitles.
        String[] command = {"-ss", seconds(startPosition), "-i", source.toString(), "-t", seconds(length),
                audio ? "-vn" : "-sn", path};
        // Progress is measured against the cut's length. With 30000 ms, a line with
        // time=00:00:15.00 reads as 50 percent.
        MediaUtils.setClipLengthMillis(length);
        try {
            FFmpegRunner.getInstance(activity).execute(command, new FFmpegCallback() {
                @Override
                public void onStart() {
                    // onStart arrives on the worker thread, so the dialog is built on the UI
                    // thread.
                    activity.runOnUiThread(() -> {
                        trimCallback.onTrimStart();
                        if (!activity.isFinishing()) {
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setMessage(activity.getString(R.string.file_save_title) + " " + displayName);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMax(100);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    });
                }

                @Override
                public void onProgress(String message) {
                    // The dialog may not exist, because the activity was finishing, or may not yet
                    // be shown when early lines arrive.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress((int) MediaUtils.parseSpeedPercent(message));
                    }
                }

                @Override
                public void onSuccess(String message) {
                    if (audio) {
                        // Updates the row inserted before the run with duration, size and type, or
                        // inserts a new row if that one is gone.
                        MediaUtils.saveAudioToMediaStore(displayName, path, length);
                    } else {
                        MediaUtils.saveVideoToMediaStore(displayName, path, length);
                    }
                    MediaUtils.createOpenFileDialog(activity, activity.getString(R.string.file_created), mediaType);
                }

                @Override
                public void onFailure(String message) {
                    // Removes the pre-inserted row so no half-written file shows in the lists.
                    activity.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                    // The full ffmpeg output is searched for the disk-full text to choose the
                    // message.
                    trimCallback.onMessage(activity.getString(message.contains("No space left on device") ? R.string.no_space : R.string.mergeFailed));
                }

                @Override
                public void onFinish() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Runs after both success and failure. It posts the same event the delete
                    // dialog uses, so lists showing the editor's files reload.
                    trimCallback.onTrimEnd();
                    EventBus.getDefault().post(new EmptyPlaceholderAlt());
                }
            }, activity, newUri, mediaType);
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The runner was busy and started nothing, so the row inserted above is removed at
            // once.
            activity.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            trimCallback.onMessage(activity.getString(R.string.alreadyRunning));
        }
    }

    private static String seconds(int millis) {
        // Locale.US keeps a decimal point for ffmpeg, even where the default locale uses a comma:
        // 12500 becomes "12.500".
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    /**
     * Writes the positions back to both bars and shows them as "start - end / length", such as
     * "0:05 - 0:35 / 1:30".
     */
    private void showSelection() {
        startBar.setProgress(startPosition);
        endBar.setProgress(endPosition);
        informationView.setText(MediaUtils.formatDuration(startPosition) + " - " + MediaUtils.formatDuration(endPosition)
                + " / " + MediaUtils.formatDuration(duration));
    }

    /**
     * Lets the two bar listeners override only onProgressChanged.
     */
    private abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
