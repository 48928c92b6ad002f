/*
 * Hosts the video trimmer screen for the file path passed in the "EXTRA_VIDEO_PATH" argument.
 * onCreateView reads the "video" preference to set the trimmer's maximum length, registers this
 * fragment as the trimmer's trim and load listener, and loads the video. The save menu item opens
 * a naming dialog whose positive button hands the typed name to the trimmer's saveVideo. onDestroy
 * dismisses any progress dialog the trimmer still shows.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.videotrim.VideoTrimmer;
import com.fenrivex.cutter.music.ringtone.videotrim.listener.TrimCallback;
import com.fenrivex.cutter.music.ringtone.videotrim.listener.VideoLoadListener;
import java.io.IOException;


public class TrimmerFragment extends Fragment implements TrimCallback, VideoLoadListener {
    /**
     * Root layout of the inflated screen, passed to saveVideo along with the activity.
     */
    RelativeLayout contentLayout;

    private VideoTrimmer trimmer;
    private SharedPreferences preferences;
    /**
     * Parsed "video" preference value, read once per view creation.
     */
    int videoQuality;

    @Override
    public void onMessage(String message) {
        // Posting through runOnUiThread lets a trimmer callback raise a toast from whatever thread
        // it runs on.
        getMainActivity().runOnUiThread(() -> {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.select);
        // Replaces the menu resource's icon for the select item with a white save glyph.
        item.setIcon(StyleFactory.createWhiteStyle(CommunityMaterial.Icon.cmd_content_save));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.activity_trimmer, group, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        contentLayout = view.findViewById(R.id.main_content);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMainActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle arguments = getArguments();
        String videoPath = arguments.getString("EXTRA_VIDEO_PATH");
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Integer.valueOf throws NumberFormatException if the stored string is not numeric; a
        // missing preference counts as "3".
        videoQuality = Integer.valueOf(preferences.getString("video", "3"));

        trimmer = view.findViewById(R.id.timeLine);
        // Both the limit and the listeners are set only when the layout contains the timeline
        // view.
        if (trimmer != null) {
            // The "video" preference selects the maximum trim length
            switch (videoQuality) {
                case 1:
                    trimmer.setMaxDuration(120);
                    break;
                case 2:
                    trimmer.setMaxDuration(180);
                    break;
                case 3:
                    // The whole file: its length in milliseconds, rounded up to seconds.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    long length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        // release is wrapped because it declares IOException; a failure is only
                        // logged and the length already read is still used.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Example: a 61500 ms video gives (61500 + 999) / 1000 = 62, so the limit
                    // covers the last partial second.
                    trimmer.setMaxDuration((int) ((length + 999) / 1000));
                    break;
                // Any value other than 1, 2 or 3 falls back to the 120 second limit of case 1.
                default:
                    trimmer.setMaxDuration(120);
                    break;
            }

            // Registers this fragment for the trimmer's callbacks before the video is loaded.
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnVideoListener(this);
            trimmer.setVideoURI(Uri.parse(videoPath));
            trimmer.setVideoInformationVisibility(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the dialog field the trimmer owns and clears it after dismissal so it is not
        // dismissed twice.
        ProgressDialog p = trimmer.progressDialog;
        if (p != null && p.isShowing()) {
            trimmer.progressDialog.dismiss();
            trimmer.progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select) {
            // The selection still covers the whole video, so there is nothing to cut
            if (trimmer.startPosition <= 0 && trimmer.endPosition >= trimmer.duration) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.length_video), Toast.LENGTH_SHORT).show();
            } else {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getMainActivity());
                dialogBuilder.title(getString(R.string.file_save_title));
                // The false argument disallows empty input, and the input callback is left empty
                // because the name is read when save is pressed.
                dialogBuilder.input(getString(R.string.enter_video_name), "", false, (dialog, sequence) -> {
                });
                dialogBuilder.positiveText(getString(R.string.file_save_button_save));
                dialogBuilder.negativeText(getString(R.string.file_save_button_cancel));
                dialogBuilder.onPositive((dialog, which) -> {
                    // Reads the typed name at the moment save is pressed and starts the save
                    // through the trimmer.
                    trimmer.saveVideo(dialog.getInputEditText().getText().toString(), getMainActivity(), contentLayout);
                });
                dialogBuilder.onNegative((dialog, which) -> {
                    dialog.dismiss();
                });
                dialogBuilder.show();
            }
        }
        // Returns the superclass result even for the select item, so the click is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    public MainActivity getMainActivity() {
        // Requires the host activity to be a MainActivity, otherwise the cast throws
        // ClassCastException.
        return (MainActivity) getActivity();
    }

    @Override
    public void onTrimStart() {
        getMainActivity().runOnUiThread(() -> {
        });
    }

    @Override
    public void onVideoReady(Uri uri) {

    }

    @Override
    public void onTrimEnd() {

    }
}
