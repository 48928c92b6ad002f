/*
 * Lists audio or video items with a selection mark, filters them by name and passes tapped items
 * to SongSelectListener. allSongs keeps the full list and filteredSongs holds what is on screen.
 * getFilter swaps filteredSongs and refreshes, and binding and clicks read from it. Rows whose
 * item is in the caller's selectedSongs list get a tinted background and a filled circle icon.
 * Audio rows load album art through the image loader, and any other media type shows a MediaStore
 * video thumbnail.
 */
package com.fenrivex.cutter.music.ringtone.video;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import androidx.core.content.ContextCompat;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;
import com.fenrivex.cutter.music.ringtone.video.adapter.BaseRecyclerAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class SelectableSongAdapter
        extends BaseRecyclerAdapter<SelectableSongAdapter.SelectableSongViewHolder>
        implements Filterable {

    private SongSelectListener listener;
    /**
     * The unfiltered source: every filter run searches this list, never the current filtered one.
     */
    private List<VideoItem> allSongs;
    /**
     * Starts as the same list object as allSongs, and each filter result replaces it rather than
     * changing it.
     */
    public List<VideoItem> filteredSongs;
    /**
     * Held by reference, so changes the caller makes to it show on the next rebind; this class
     * only reads it.
     */
    public ArrayList<VideoItem> selectedSongs;
    private AppCompatActivity activity;
    /**
     * Compared exactly with "AUDIO"; any other value, including another letter case, takes the
     * video thumbnail branch.
     */
    private String mediaType;

    public SelectableSongAdapter(AppCompatActivity context,
                                 ArrayList<VideoItem> songs,
                                 ArrayList<VideoItem> selectedSongs,
                                 String type,
                                 SongSelectListener checkListener) {
        activity = context;
        allSongs = songs;
        this.selectedSongs = selectedSongs;
        filteredSongs = songs;
        mediaType = type;
        listener = checkListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query makes the full list itself, not a copy, the visible list
                // again.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                } else {
                    ArrayList<VideoItem> filterList = new ArrayList<>();
                    for (VideoItem item : allSongs) {
                        // Case-insensitive substring match on displayName: the query "rock"
                        // upper-cases to "ROCK" and matches "Classic Rock Mix".
                        if (item.displayName.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filterList.add(item);
                        }
                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android delivers filter results on the UI thread, so the list swap and refresh
                // run on the same thread as binding.
                filteredSongs = (ArrayList<VideoItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(SelectableSongViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // A Typeface is loaded from assets on every bind and applied to all three text views.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Rubik-Regular.ttf");
        holder.titleView.setTypeface(typeface);
        holder.artistView.setTypeface(typeface);
        holder.durationView.setTypeface(typeface);
        VideoItem song = filteredSongs.get(position);
        holder.titleView.setText(song.displayName);
        // Concatenating with an empty string turns the resource text into a String.
        String name = "" + AppConfig.getInstance().getText(R.string.artist_name);
        // Items whose path lies under this directory show the app's artist_name string in place of
        // their own artist field.
        if (song.path.contains("/storage/emulated/0/ES_Editor/")) {
            holder.artistView.setText("" + name);
        } else {
            holder.artistView.setText(song.artist);

        }

        holder.durationView.setText(MediaUtils.formatDuration(song.duration));

        if (mediaType.equals("AUDIO")) {
            // The art URI is built from albumId; if it cannot be loaded the audio_track drawable
            // is shown, and loaded images are cached in memory and on disk.
            Uri albumArtUri = MediaUtils.albumArtUri(song.albumId);
            ImageLoader.getInstance().displayImage(albumArtUri.toString(),
                    holder.albumArtView,
                    new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageOnFail(R.drawable.audio_track)
                            .cacheOnDisk(true)
                            .build());
        } else {

            ContentResolver cr = activity.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the thumbnail without downsampling.
            options.inSampleSize = 1;
            // Fetched synchronously on the binding thread by the item's MediaStore id, as the
            // smallest thumbnail kind.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, song.id, MediaStore.Video.Thumbnails.MICRO_KIND, options);

            // The loader only drives the callbacks; the thumbnail above is shown once loading completes
            ImageLoader.getInstance().displayImage("", holder.albumArtView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.albumArtView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_track));
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    holder.albumArtView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_track));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.albumArtView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }

        // The lambda keeps the position from this bind and looks it up in filteredSongs when the
        // row is tapped.
        holder.itemLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSongSelected(filteredSongs.get(position));
            }
        });

        // Membership is decided by VideoItem.equals, so selection follows whatever equality
        // VideoItem defines.
        if (selectedSongs.contains(filteredSongs.get(position))) {
            holder.itemLayout.
                    setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_transparent));
            holder.checkboxView.setImageDrawable(StyleFactory.createColoredStyle(
                    CommunityMaterial.Icon.cmd_checkbox_blank_circle,
                    activity.getResources().getColor(R.color.title)));
        } else {
            // Zero is fully transparent, which clears a tint left from an earlier bind of this
            // holder.
            holder.itemLayout.setBackgroundColor(0);
            holder.checkboxView.setImageDrawable(StyleFactory.createColoredStyle(
                    CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline,
                    activity.getResources().getColor(R.color.black)));
        }
    }

    @Override
    public SelectableSongViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_selectitem, null);
        return new SelectableSongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null filteredSongs counts as zero rows.
        return filteredSongs == null ? 0 : filteredSongs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row, not the item, across filtering.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only hands a recycled holder back
        // to the same position.
        return position;
    }

    class SelectableSongViewHolder extends RecyclerView.ViewHolder {

        TextView artistView, titleView, durationView;
        LinearLayout itemLayout;
        ImageView checkboxView, albumArtView;

        SelectableSongViewHolder(View itemView) {
            super(itemView);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            checkboxView = (ImageView) itemView.findViewById(R.id.checkbox);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_listitem);
            albumArtView = (ImageView) itemView.findViewById(R.id.albumArt);
        }
    }

    public interface SongSelectListener {
        void onSongSelected(VideoItem item);
    }
}
