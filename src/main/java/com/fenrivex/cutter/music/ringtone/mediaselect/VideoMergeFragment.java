/*
 * Previews a video passed in the arguments together with a looping audio track chosen by the user,
 * then combines the video stream and that audio into a new MP4 through an FFmpeg command.
 * onCreateView reads the video path from the arguments. The audio arrives through onActivityResult
 * (request code 1) or through setAudioUri, which the picker calls, and both replace audioPlayer
 * and set mediaUri. Saving needs mediaUri: the menu checks it, showSaveDialog asks for a name and
 * takes the shorter duration, and mergeVideo inserts a MediaStore row, runs the command and drives
 * a progress dialog and a foreground service from its callbacks. The context field is set in
 * onCreateView and cast to MainActivity, so every use of it needs onCreateView to have run.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegCallback;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.lib.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fenrivex.cutter.music.ringtone.services.MyForeGroundService;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderAlt;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class VideoMergeFragment extends Fragment {
    /**
     * Captured in onCreateView and cast to MainActivity by getMainActivity and the FFmpeg
     * callbacks; it is null before the view is created.
     */
    Context context;
    VideoView videoView;
    ImageView playIcon;
    /**
     * Looping player for the chosen audio. It is null until a track is picked, and each new pick
     * stops and releases the old player.
     */
    MediaPlayer audioPlayer;
    /**
     * URL-encoded path from the arguments. It is decoded only for the preview; getDuration and the
     * FFmpeg command get the raw string.
     */
    String videoPath = "";
    /**
     * onProgress and onFinish only touch whichever instance is currently showing; the FFmpeg
     * onStart callback assigns a new dialog here.
     */
    private ProgressDialog progressDialog;
    /**
     * Audio source for the merge. Null means no track has been chosen, and the save action refuses
     * to open the dialog.
     */
    private Uri mediaUri;
    /**
     * Lengths in milliseconds from MediaMetadataRetriever; mergeDuration ends up as the smaller of
     * the audio and video lengths.
     */
    int videoDuration,audioDuration,mergeDuration;
    /**
     * Keeps the audio in step with the video by pausing or starting both. The icon shows the
     * action of the next tap: play while paused, pause while playing. The audio checks cover the
     * case where no track has been picked, and they avoid restarting a track that is already
     * playing.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            playIcon.setImageDrawable(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_play));
            videoView.pause();
            if (audioPlayer!=null && audioPlayer.isPlaying()){
                audioPlayer.pause();
            }
        } else {
            playIcon.setImageDrawable(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_pause));
            videoView.start();
            if (audioPlayer!=null && !audioPlayer.isPlaying()){
                audioPlayer.start();
            }
        }
    }
    /**
     * Pauses both players while the name dialog is open. Save measures both files and starts the
     * merge; Cancel resumes playback.
     */
    private void showSaveDialog() {
        videoView.pause();
        if (audioPlayer!=null){
            audioPlayer.pause();
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getMainActivity());
        builder.title(getString(R.string.file_save_title));
        // The input callback does nothing; the name is read from the edit text when Save is
        // pressed. The false argument disallows an empty name.
        builder.input(getString(R.string.enter_video_name), "",false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        builder.positiveText(getString(R.string.file_save_button_save));
        builder.negativeText(getString(R.string.file_save_button_cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {


                audioDuration= (int) getDuration(getContext(),mediaUri);
                MediaUtils.setClipLengthMillis(audioDuration);
                videoDuration= (int) getDuration(getContext(),Uri.parse(videoPath));
                MediaUtils.setClipLengthMillis(videoDuration);
                // Takes the shorter length. For example, 180000 ms of audio with 60000 ms of video
                // gives 60000, which matches where FFmpeg's -shortest ends the output.
                if (audioDuration>videoDuration){
                    mergeDuration=videoDuration;
                } else {
                    mergeDuration=audioDuration;
                }

                // Passes the typed name and the shorter length; mergeVideo records that length
                // with the saved file.
                mergeVideo(dialog.getInputEditText().getText().toString(),mergeDuration);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog1, DialogAction which) {
                dialog1.dismiss();
                // Resumes the audio without a null check. It relies on the menu having required
                // mediaUri, and every path that sets mediaUri here also creates audioPlayer.
                audioPlayer.start();
                videoView.start();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles request code 1 only. A non-null URI becomes the audio track and starts looping
        // at once, while the video keeps its current position, unlike in setAudioUri.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri uri = resultData.getData();
            mediaUri=uri;
            if (uri != null) {
                videoView.setOnPreparedListener(MediaUtils.previewPreparedListener);
                if (audioPlayer!=null){
                    // The previous track is stopped and released before it is replaced, so only
                    // one plays.
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = MediaPlayer.create(getContext(), uri);
                audioPlayer.setLooping(true);
                audioPlayer.start();
            } else {
                Toast.makeText(getContext(), R.string.toast_cannot_retrieve_selected_video,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * action_save becomes the merge button and action_reset opens the audio picker;
     * onOptionsItemSelected handles both.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_options, menu);
        menu.findItem(R.id.action_save).setIcon(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_call_merge));
        menu.findItem(R.id.action_reset).setIcon(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_audiobook));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come first, because getMainActivity casts this field and is used a few lines below.
        context=getContext();
        View view = inflater.inflate(R.layout.audio_video, container, false);
        RelativeLayout rootLayout=view.findViewById(R.id.content);

        progressDialog=new ProgressDialog(getMainActivity());
        setHasOptionsMenu(true);
        getMainActivity().toolbar.setTitle(R.string.audio_video_merger);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMainActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The caller must supply arguments containing EXTRA_VIDEO_PATH; with no arguments this
        // line throws.
        videoPath=getArguments().getString("EXTRA_VIDEO_PATH");
        videoView = (VideoView) view.findViewById(R.id.video_loader);
        playIcon=view.findViewById(R.id.icon_video_play);
        // The pause icon is only the starting state; togglePlayback sets the icon again from the
        // real playing state on each tap.
        playIcon.setImageDrawable(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_pause));
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        try {
            // Only the preview uses the decoded path. UTF-8 is always supported, so the catch only
            // logs.
            videoView.setVideoURI(Uri.parse(URLDecoder.decode(videoPath, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        videoView.setOnPreparedListener(MediaUtils.previewPreparedListener);
        videoView.requestFocus();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the audio player and closes a visible progress dialog, so neither
        // outlives the fragment.
        super.onDestroy();
        if (audioPlayer!=null){
            audioPlayer.stop();
            audioPlayer.release();
        }
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ids, is reported as handled.
        switch (item.getItemId()) {
            case R.id.action_save:
                // With no audio track there is nothing to merge, so a snackbar asks for one
                // instead of opening the save dialog.
                if (mediaUri==null){
                    Snackbar.make(getMainActivity().toolbar, getResources().getString(R.string.select_audio), Snackbar.LENGTH_LONG).show();
                    return true;
                }
                showSaveDialog();
                return true;

            // Opens the picker in AUDIO mode. Its onSongClicked calls setAudioUri on this
            // fragment.
            case R.id.action_reset:
                if (videoView.isPlaying()){
                    videoView.pause();
                }
                Bundle bundle= new Bundle();
                // Makes the picker list audio instead of video; VideoSelectFragment reads this key
                // in onCreate.
                bundle.putString("CONSTANT_ID_TYPE","AUDIO");
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                VideoSelectFragment videoSelectFragment  = new VideoSelectFragment();
                videoSelectFragment.setArguments(bundle);
                videoSelectFragment.show(supportFragmentManager, "Sample Fragment");
        }
        return true;
    }

    /**
     * Helper function for getting access to the containing Activity.
     *
     * @return The activity that contains this fragment.
     */
    public MainActivity getMainActivity() {
        // Returns null if called before onCreateView has set the context field.
        return (MainActivity) context;
    }

    /**
     * Sets the audio track. The video restarts from 0 so both begin together.
     */
    public void setAudioUri(Uri audioUri) {
        mediaUri = audioUri;
        videoView.setOnPreparedListener(MediaUtils.previewPreparedListener);
        videoView.seekTo(0);
        videoView.start();
        if (audioPlayer!=null){
            audioPlayer.stop();
            audioPlayer.release();
        }
        audioPlayer = MediaPlayer.create(getContext(), audioUri);
        audioPlayer.setLooping(true);
        audioPlayer.start();
    }

    /**
     * Builds a unique output path, registers it in MediaStore before running FFmpeg, and then runs
     * the command. The callbacks either finalise that entry and report progress, or delete the row
     * again on failure.
     */
    private void mergeVideo(CharSequence fileName, int clipLength) {
        if (MediaUtils.isCommandRunning())
            Toast.makeText(getContext(),getResources().getString(R.string.alreadyRunning),Toast.LENGTH_SHORT).show();
        // Index 0 holds the display name and index 1 holds the full output path.
        String[] output = MediaUtils.buildUniqueFilePath(fileName, ".mp4", "VIDEO");
        final String name = output[0];
        final String path = output[1];

        String artistName=AppConfig.getInstance().getText(R.string.artist_name)+"";

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.ARTIST, artistName);
        final Uri uri = MediaStore.Video.Media.getContentUri("external");
        final Uri newUri = getMainActivity().getContentResolver().insert(uri, values);

        // Copies the first video stream of input 0 unchanged and encodes the first audio stream of
        // input 1 as AAC. -shortest ends the output at the shorter input, which matches
        // clipLength.
        String[] command={"-i", videoPath, "-i", mediaUri.getPath(), "-c:v", "copy", "-c:a", "aac","-strict","experimental","-map","0:v:0", "-map","1:a:0","-shortest", path};


        try {
            FFmpegRunner.getInstance(getContext()).execute(command, new FFmpegCallback() {
                @Override
                public void onSuccess(String message) {
                    // Records the output with the shorter length. The open-file dialog is shown
                    // only while the context is still set.
                    MediaUtils.saveVideoToMediaStore(name,path,clipLength);
                    if (context != null) {
                        MediaUtils.createOpenFileDialog((MainActivity) context, context.getResources().getString(R.string.file_created), "VIDEO");
                    }
                }

                @Override
                public void onProgress(String message) {
                    // A progress line that names the output path triggers a placeholder event for
                    // subscribers.
                    if (message.contains(path)) {
                        EventBus.getDefault().post(new EmptyPlaceholderAlt());
                    }
                    Log.i("g", "onProgress: " + message);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // parseSpeedPercent turns the FFmpeg line into a percentage that fits
                        // setMax(100). The same value is posted as a sticky event, so a subscriber
                        // that registers later still gets the latest one.
                        progressDialog.setProgress((int) MediaUtils.parseSpeedPercent(message));
                    }
                    EventBus.getDefault().postSticky(new IntValueHolder((int) MediaUtils.parseSpeedPercent(message)));
                }

                @Override
                public void onFailure(String message) {
                    Log.i("g", "onFailure: " + message);
                    // On failure this stops the foreground service and deletes the MediaStore row
                    // whose data column equals the output path, so no entry points at a missing
                    // file.
                    Toast.makeText(context,context.getResources().getString(R.string.mergeFailed),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, MyForeGroundService.class);
                    intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    intent.putExtra("https://play.google.com/store/apps/details?id=", path);
                    context.startService(intent);
                    if (path != null) {
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
                    }
                    Log.i("g", "onFailure: " + message);
                }

                @Override
                public void onStart() {
                    try {
                        // Waits 200 ms on the calling thread before starting the foreground
                        // service. The dialog is built on the UI thread through runOnUiThread.
                        Thread.sleep(200);
                        Intent intent = new Intent(context, MyForeGroundService.class);
                        intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                        intent.putExtra("https://play.google.com/store/apps/details?id=", name);
                        intent.putExtra("CONSTANT_ID_TYPE", context.getResources().getString(R.string.merge));
                        context.startService(intent);
                        final Activity activity = (MainActivity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows no dialog if the activity is finishing or the fragment is
                                // no longer attached.
                                if (!activity.isFinishing() && isAdded()) {
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(context.getString(R.string.merge));
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setMax(100);
                                    progressDialog.setCancelable(false);
                                    // Stop only dismisses the dialog. After that, onProgress and
                                    // onFinish leave the dialog alone because they check
                                    // isShowing.
                                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.stop), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    progressDialog.show();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Closes the dialog if it is still visible, stops the foreground service when
                    // a notification manager exists, and posts the placeholder event.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotifyMgr != null) {
                        Intent intent = new Intent(context, MyForeGroundService.class);
                        intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                        intent.putExtra("https://play.google.com/store/apps/details?id=", path);
                        context.startService(intent);
                    }
                    EventBus.getDefault().post(new EmptyPlaceholderAlt());
                }
            }, context, newUri,"VIDEO");
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // Nothing runs, so the row inserted above goes.
            getMainActivity().getContentResolver().delete(newUri, null, null);
        }
    }

    /**
     * Returns the duration metadata in milliseconds. If that key is missing, the null string makes
     * parseInt throw NumberFormatException. release() is caught because newer platform versions
     * declare it to throw IOException.
     */
    public long getDuration(Context context, Uri uri){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context,uri);
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(durationStr);
    }
}
