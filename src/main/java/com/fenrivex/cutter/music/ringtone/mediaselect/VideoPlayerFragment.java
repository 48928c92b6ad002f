/*
 * Plays the video at the "VIDEO" argument path in a full-screen dialog with its own controls. A
 * handler refreshes the seek bar and duration every second, a second handler slides the toolbar
 * and bottom bar away every 8 seconds, and tapping the view brings them back. The buttons pause or
 * resume, skip 5 seconds either way, share the file after a media scan, open VideoInfoFragment, or
 * delete the MediaStore entry after confirmation. A configuration change inflates the layout again
 * through initViews and resumes at the saved position. onDestroy stops playback and removes both
 * pending runnables.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerFragment extends DialogFragment implements View.OnClickListener {
    public VideoView videoView;
    SeekBar seekBar;
    ImageView playPauseButton, previousButton,
            nextButton, shareButton, infoButton, deleteButton;
    TextView elapsedTimeText, durationText;
    /**
     * Fixed root returned by onCreateView; only its child is swapped when the configuration
     * changes.
     */
    FrameLayout rootContainer;
    View fragmentView, bottomPlayer;
    Toolbar toolbar;

    private Handler progressHandler = new Handler();
    /**
     * Skip distances in milliseconds, the unit VideoView.seekTo uses.
     */
    private int seekForwardMs = 5000, seekBackMs = 5000;
    Handler hideHandler = new Handler();
    String videoPath;

    // Slides the player controls out of view and schedules the next hide
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Moving each bar by its own height pushes the bottom bar below its place and the
            // toolbar above its own.
            bottomPlayer.animate().translationY(bottomPlayer.getHeight());
            toolbar.animate().translationY(-toolbar.getHeight());
            // Because the runnable posts itself again, the controls are hidden again 8 seconds
            // later even after a tap has shown them, until onDestroy removes it.
            scheduleHideControls();
        }
    };

    /**
     * Every 1000 ms it copies the player position and duration in milliseconds into the seek bar.
     * setProgress also calls onProgressChanged with fromUser false, which updates the elapsed time
     * text without seeking.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            durationText.setText(MediaUtils.formatDuration(videoView.getDuration()));
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Rebinds every view field and listener to the current fragmentView, so fragmentView must be
     * inflated first; the runnables read these fields each time they run, so they follow the new
     * views after a rebuild.
     */
    private void initViews() {
        videoView = (VideoView) fragmentView.findViewById(R.id.video_loader);
        videoView.requestFocus();
        seekBar = fragmentView.findViewById(R.id.seek_bar);
        // mutate gives this seek bar its own drawable state, so the white filter does not affect
        // other views that share the same drawable.
        seekBar.getProgressDrawable().mutate().setColorFilter(AppConfig.getInstance().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        playPauseButton = fragmentView.findViewById(R.id.playpause);
        // Starts with the pause icon because the caller begins playback right after this method.
        playPauseButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_pause, getResources().getColor(R.color.white)));

        bottomPlayer = fragmentView.findViewById(R.id.bottomplayer);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        // The "AUDIO" argument supplies the title, which the delete prompt also shows.
        toolbar.setTitle(getArguments().getString("AUDIO"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        previousButton = (ImageView) fragmentView.findViewById(R.id.previous);
        previousButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_skip_previous, getResources().getColor(R.color.white)));
        nextButton = (ImageView) fragmentView.findViewById(R.id.next);
        nextButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_skip_next, getResources().getColor(R.color.white)));
        shareButton = (ImageView) fragmentView.findViewById(R.id.share);
        infoButton = (ImageView) fragmentView.findViewById(R.id.info);
        deleteButton = (ImageView) fragmentView.findViewById(R.id.delete);
        shareButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_share, getResources().getColor(R.color.white)));
        infoButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_information, getResources().getColor(R.color.white)));
        deleteButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_delete, getResources().getColor(R.color.white)));

        elapsedTimeText = fragmentView.findViewById(R.id.song_elapsed_time);
        durationText = fragmentView.findViewById(R.id.duration);

        elapsedTimeText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Tapping the video brings the controls back
        fragmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPlayer.animate().translationY(0);
                toolbar.animate().translationY(0);
            }
        });

        // When the video ends, playback is stopped and the whole dialog closes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.stopPlayback();
                dismiss();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user seek; progress set by progressRunnable just updates
                    // the text below.
                    videoView.seekTo(progress);
                }
                elapsedTimeText.setText(MediaUtils.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        videoPath = arguments.getString("VIDEO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle startInfo) {
        // The extra container lets onConfigurationChanged replace the inflated layout while the
        // fragment keeps the same root view.
        this.rootContainer = new FrameLayout(getActivity());
        this.fragmentView = inflater.inflate(R.layout.fragment_video, null);
        this.rootContainer.addView(this.fragmentView);
        initViews();
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.start();

        // A zero delay runs the first refresh as soon as the main thread is free, then it repeats
        // every second.
        startProgressUpdates();
        scheduleHideControls();

        return rootContainer;
    }

    /**
     * The icon shows the action the next tap will take: play while paused, pause while playing.
     */
    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            playPauseButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_play, getResources().getColor(R.color.white)));
            videoView.pause();
        } else {
            playPauseButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_pause, getResources().getColor(R.color.white)));
            videoView.start();
        }
    }

    private void startProgressUpdates() {
        progressHandler.postDelayed(progressRunnable, 0);
    }

    public void shareVideo(String path) {
        // Scan the file first so a content uri can be handed to the share chooser
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Opens the chooser target as a separate document in the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(Intent.createChooser(intent, VideoPlayerFragment.this.getString(R.string.share)));
            }
        });
    }

    /**
     * Asks for confirmation with the "AUDIO" title in the message. On confirmation it deletes the
     * MediaStore video row whose DATA column equals the path, posts an EmptyPlaceholderAlt event
     * on the default EventBus for its subscribers, and closes the player.
     */
    public void confirmDelete(final String path) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext());
        dialogBuilder.title(getContext().getString(R.string.delete_music));
        dialogBuilder.content(getContext().getString(R.string.confirm_delete) + " " + getArguments().getString("AUDIO") + " ?");
        dialogBuilder.positiveText(getContext().getString(R.string.delete_music));
        dialogBuilder.negativeText(getContext().getString(R.string.cancel));
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                VideoPlayerFragment.this.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
                EventBus.getDefault().post(new EmptyPlaceholderAlt());
                dismiss();
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Dispatches button clicks by view id; ids not listed fall through to the empty default.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                confirmDelete(videoPath);
                return;
            case R.id.info:
                // Pauses playback before the info dialog opens, passing the path under the same
                // "VIDEO" key that VideoInfoFragment reads.
                videoView.pause();
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO", videoPath);
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                VideoInfoFragment dialog = new VideoInfoFragment();
                dialog.setArguments(bundle);
                dialog.show(supportFragmentManager, "Sample Fragment");
                return;
            case R.id.next:
                seekForward();
                return;
            case R.id.playpause:
                togglePlayPause();
                return;
            case R.id.previous:
                seekBackward();
                return;
            case R.id.share:
                shareVideo(videoPath);
                return;
            default:
        }
    }

    /**
     * Runs only for changes the host activity handles itself. The position is saved before the
     * views are replaced, because the new VideoView starts from the beginning until seekTo
     * restores it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        videoView.pause();
        int currentPos = videoView.getCurrentPosition();
        rootContainer.removeAllViews();
        // A fresh inflate picks up layout resources for the new configuration.
        fragmentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_video, null);
        rootContainer.addView(fragmentView);
        initViews();
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.seekTo(currentPos);
        videoView.start();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player and removes both handler callbacks so neither runnable touches the
        // views after destruction.
        videoView.stopPlayback();
        progressHandler.removeCallbacks(progressRunnable);
        hideHandler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts the updates but not playback, so the video stays paused, showing the
        // play icon, until the user presses play.
        videoView.pause();
        playPauseButton.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_play, getResources().getColor(R.color.white)));
    }

    @Override
    public void onResume() {
        // Restarts the one-second refresh and the hide timer; playback itself is not resumed here.
        super.onResume();
        startProgressUpdates();
        scheduleHideControls();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill the screen with a black background once it exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black);
        }
    }

    /**
     * Moves forward by seekForwardMs, clamped to the duration. Example: at 58000 ms of 60000 ms,
     * 58000 + 5000 exceeds 60000, so it seeks to 60000.
     */
    public void seekForward() {
        if (videoView != null) {
            int currentPosition = videoView.getCurrentPosition();
            if (currentPosition + seekForwardMs <= videoView.getDuration()) {
                videoView.seekTo(seekForwardMs + currentPosition);
            } else {
                videoView.seekTo(videoView.getDuration());
            }
        }
    }

    /**
     * Moves back by seekBackMs, clamped to zero. Example: at 3000 ms, 3000 - 5000 is negative, so
     * it seeks to 0.
     */
    public void seekBackward() {
        if (videoView != null) {
            int currentPosition = videoView.getCurrentPosition();
            if (currentPosition - seekBackMs >= 0) {
                videoView.seekTo(currentPosition - seekBackMs);
            } else {
                videoView.seekTo(0);
            }
        }
    }

    public void scheduleHideControls() {
        // Hides the controls 8000 ms, that is 8 seconds, after each call.
        hideHandler.postDelayed(hideControlsRunnable, 8000);
    }
}
