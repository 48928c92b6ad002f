/*
 * Shows a full-screen black dialog with details of the video whose path arrives in the "VIDEO"
 * argument. onCreate stores the path, onCreateView fills the views with a preview frame, the
 * display name looked up through VideoQuery, the path, the file size and the last modified time,
 * onCreateDialog drops the window title, and onStart stretches the window to the full screen. The
 * toolbar's back arrow dismisses the dialog.
 */
package com.fenrivex.cutter.music.ringtone.mediaselect;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.video.query.VideoQuery;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VideoInfoFragment extends DialogFragment {
    ImageView albumArt;
    Dialog dialog;
    Toolbar toolbar;

    ImageView videoIcon;
    ImageView calendarIcon;

    TextView locationText;
    TextView sizeText;
    TextView modifiedText;

    /**
     * Set in onCreate, which runs before onCreateView reads it.
     */
    String videoPath;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // The animation style is set on the window attributes here because getDialog is only
        // available once the dialog has been created.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        videoPath = arguments.getString("VIDEO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters from the XML are not applied.
        View view = inflater.inflate(R.layout.info_fragment, null);
        albumArt = (ImageView) view.findViewById(R.id.album_art);
        calendarIcon = view.findViewById(R.id.calender);
        videoIcon = view.findViewById(R.id.video);
        locationText = (TextView) view.findViewById(R.id.song_location);
        sizeText = (TextView) view.findViewById(R.id.song_size);
        modifiedText = (TextView) view.findViewById(R.id.modified);

        long duration = VideoQuery.getVideoByPath(videoPath, getContext()).duration;
        // Use the frame at one second as the preview image
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // getFrameAtTime takes microseconds, so 1000000 is one second into the video.
        Bitmap bitmap = retriever.getFrameAtTime(1000000);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        albumArt.setImageBitmap(bitmap);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Looks the video up again by path to use its display name as the title.
        toolbar.setTitle(VideoQuery.getVideoByPath(videoPath, getContext()).displayName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        locationText.setText(videoPath);
        File videoFile = new File(videoPath);
        long size = videoFile.length();
        // The byte count is cut to whole kilobytes by integer division before any unit is chosen.
        size = size / 1024;
        // Show the size in KB below one MB, otherwise in MB
        if (size / 1024 == 0) {
            sizeText.setText(size + getString(R.string.kb));
        } else {
            sizeText.setText(size / 1024 + getString(R.string.mb));
        }

        Date date = new Date(videoFile.lastModified());
        // Shows the Date's default toString form of the file's modification time.
        modifiedText.setText(String.valueOf(date));

        videoIcon.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_video, getResources().getColor(R.color.white)));
        calendarIcon.setBackground(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_calendar, getResources().getColor(R.color.white)));

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets its content, which is why it is done
        // here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size and background are set in onStart, when the dialog exists but before it
        // is shown.
        dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.color.black);
        }
    }
}
