/*
 * Plays one media URI in a modal dialog with a seek bar, elapsed and total time, play/pause, and
 * 5-second skip buttons. The constructor inflates the layout and runs initViews, which creates and
 * starts the MediaPlayer, then calls updateProgress. That method copies the player position to the
 * seek bar every second by reposting progressUpdater on the handler. The close button and playback
 * completion stop the player and dismiss the dialog; detaching from the window ends the polling
 * and releases the player.
 */
package com.fenrivex.cutter.music.ringtone.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.widget.PlayIconDrawable;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayerDialog extends Dialog implements View.OnClickListener {
    private FloatingActionButton playPauseButton;
    /**
     * Drawn on the floating button; playPauseListener switches it between its play and pause
     * shapes.
     */
    private PlayIconDrawable playIcon = new PlayIconDrawable();
    String mediaUri;
    String title;
    long albumId;
    TextView elapsedView;
    TextView albumView;
    TextView durationView;
    MediaPlayer player;
    MaterialIconView previousButton;
    MaterialIconView nextButton;
    MaterialIconView closeButton;
    SeekBar seekBar;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, and
     * progressUpdater runs there.
     */
    Handler handler = new Handler();
    /**
     * Skip sizes in milliseconds used by seekForward and seekBackward.
     */
    private int forwardMillis = 5000;
    private int rewindMillis = 5000;

    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon shows the action that becomes available next, so a playing track gets the
            // play icon as it pauses.
            if (player.isPlaying()) {
                playIcon.showPlayIcon(true);
                player.pause();
            } else {
                playIcon.showPauseIcon(true);
                player.start();
            }
        }
    };

    Runnable progressUpdater= new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlayerDialog(Context context, String mediaUri, String title, long albumId) {
        super(context);
        this.mediaUri = mediaUri;
        this.title = title;
        this.albumId = albumId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_dialog);
        // Back presses and outside touches do not dismiss the dialog, so the close button or the
        // end of playback ends it.
        setCancelable(false);
        initViews();
        // Must run after initViews, because updateProgress reads seekBar and player, which
        // initViews assigns.
        updateProgress();
    }

    public void initViews() {
        seekBar = findViewById(R.id.seek_bar);
        playPauseButton = findViewById(R.id.playpausefloating);
        closeButton = findViewById(R.id.close);
        ImageView imageView = findViewById(R.id.image);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                dismiss();
            }
        });

        albumView = findViewById(R.id.song_album);
        elapsedView = findViewById(R.id.song_elapsed_time);
        durationView = findViewById(R.id.song_duration);
        albumView.setText(title);

        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // create returns an already prepared player, so start and getDuration can be called right
        // away.
        player = MediaPlayer.create(getContext(), Uri.parse(mediaUri));
        player.start();
        // The seek bar's range is the duration in milliseconds, so each progress value is a
        // playback position.
        seekBar.setMax(player.getDuration());

        // Album art is looked up by albumId; if the image fails to load, the audio_track drawable
        // is shown, and the image is cached in memory and on disk.
        Uri albumArt = MediaUtils.albumArtUri(albumId);
        ImageLoader imageLoader = ImageLoader.getInstance();
        String imageUri = albumArt.toString();
        imageLoader.displayImage(imageUri, (ImageView) findViewById(R.id.image), new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.audio_track).cacheOnDisk(true).build());

        elapsedView.setText(MediaUtils.formatDuration(player.getCurrentPosition()));
        durationView.setText(MediaUtils.formatDuration(player.getDuration()));
        playPauseButton.setOnClickListener(playPauseListener);

        if (playPauseButton != null) {
            playIcon.setColorFilter(AppConfig.getInstance().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(playIcon);
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.stop();
                dismiss();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateProgress arrive with fromUser false, so only drags
                // move the player. The elapsed label is updated in both cases.
                if(fromUser){
                    player.seekTo(progress);
                }
                elapsedView.setText(MediaUtils.formatDuration(progress));
            }
        });
    }

    public void seekBackward() {
        if(player != null){
            int currentPosition = player.getCurrentPosition();
            // Clamps at the start: at 3000 ms, 3000 - 5000 is negative, so the player seeks to 0.
            if(currentPosition - rewindMillis >= 0){
                player.seekTo(currentPosition - rewindMillis);
            }else{
                player.seekTo(0);
            }
        }
    }

    public void updateProgress() {
        seekBar.setProgress(player.getCurrentPosition());
        // Reschedules itself through progressUpdater every 1000 ms until onDetachedFromWindow
        // removes the callback.
        handler.postDelayed(progressUpdater, 1000);
    }

    @Override
    public void onClick(View view) {
        // The floating play/pause button has its own listener, so only the next and previous cases
        // do anything here.
        switch (view.getId()) {
            case R.id.playpause:
                break;
            case R.id.next:
                seekForward();
                break;
            case R.id.previous:
                seekBackward();
                break;
        }
    }

    /**
     * Stops playback, ends the polling loop and releases the player; without removeCallbacks the
     * runnable would keep reposting after the dialog is gone.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.stop();
        handler.removeCallbacks(progressUpdater);
        player.release();
    }

    public void seekForward() {
        if(player != null){
            int currentPosition = player.getCurrentPosition();
            // Clamps at the end: with a 60000 ms duration and position 57000, 62000 exceeds it, so
            // the player seeks to 60000.
            if(currentPosition + forwardMillis <= player.getDuration()){
                player.seekTo(currentPosition + forwardMillis);
            }else{
                player.seekTo(player.getDuration());
            }
        }
    }
}
