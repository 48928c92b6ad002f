/*
 * Lists audio or video items, narrows them by a name search and passes a tapped item to
 * SongClickListener. allSongs keeps the full list and filteredSongs the visible one. The filter
 * swaps filteredSongs and refreshes, and binding and clicks read from it. Audio rows get album art
 * through the image loader with a fallback drawable, and other media types show a MediaStore video
 * thumbnail. Rows carry no selection state.
 */
package com.fenrivex.cutter.music.ringtone.video;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.video.adapter.BaseRecyclerAdapter;
import com.fenrivex.cutter.music.ringtone.video.adapter.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseRecyclerAdapter<SongListAdapter.SongViewHolder> implements Filterable {


    private SongClickListener listener;
    /**
     * Public and the filter's only source; reassigning it changes the screen only after the next
     * filter run.
     */
    public List<VideoItem> allSongs;
    /**
     * Starts as the same list object as allSongs, and each filter result replaces it.
     */
    public List<VideoItem> filteredSongs;
    /**
     * Only the exact string "AUDIO" selects album art; any other value takes the video thumbnail
     * branch.
     */
    private String mediaType;
    androidx.appcompat.app.AppCompatActivity activity;

    public SongListAdapter(androidx.appcompat.app.AppCompatActivity context, ArrayList<VideoItem> songs,
                           String type, SongClickListener checkListener) {
        this.activity = context;
        this.allSongs = songs;
        filteredSongs = songs;
        this.mediaType = type;
        listener = checkListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // No query means the full list itself, not a copy, becomes the visible list.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = SongListAdapter.this.allSongs;
                    filterResults.count = allSongs.size();
                } else {
                    ArrayList filterList = new ArrayList();
                    for (VideoItem item : allSongs) {
                        // Both sides are upper-cased so matching ignores case: "love" becomes
                        // "LOVE" and matches "Endless Love".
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
                // Runs on the UI thread, so replacing the visible list and refreshing happen on
                // the same thread as binding.
                SongListAdapter.this.filteredSongs = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        VideoItem song = filteredSongs.get(position);
        holder.titleView.setText(song.displayName);
        String name = "" + AppConfig.getInstance().getText(R.string.artist_name);
        // Items stored under this directory show the app's artist_name string instead of their
        // artist field.
        if (song.path.contains("/storage/emulated/0/ES_Editor/")) {
            holder.artistView.setText("" + name);
        } else {
            holder.artistView.setText(song.artist);

        }

        if (mediaType.equals("AUDIO")) {
            // The album art URI comes from albumId; failures show audio_track, and loaded images
            // are cached in memory and on disk.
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
            // A sample size of 1 asks for the thumbnail without downsampling.
            options.inSampleSize = 1;
            // Read synchronously during binding, by the item's MediaStore id, as the micro
            // thumbnail kind.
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

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check drops taps when filtering has left nothing to show; otherwise the
                // position from this bind indexes the current filtered list.
                if (listener != null && filteredSongs.size() > 0) {
                    listener.onSongClicked(filteredSongs.get(position));
                }
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_selectitem, null);
        return new SongViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while filteredSongs is null.
        return filteredSongs == null ? 0 : filteredSongs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the row rather than the item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder only returns to the position it
        // was created for.
        return position;
    }

    public interface SongClickListener {
        public void onSongClicked(VideoItem item);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        TextView artistView, titleView;
        LinearLayout itemLayout;
        ImageView albumArtView;

        public SongViewHolder(View itemView) {
            super(itemView);
            artistView = (TextView) itemView.findViewById(R.id.song_artist);
            titleView = (TextView) itemView.findViewById(R.id.song_title);
            TextView durationView = (TextView) itemView.findViewById(R.id.duration);
            ImageView checkboxView = (ImageView) itemView.findViewById(R.id.checkbox);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_listitem);
            albumArtView = (ImageView) itemView.findViewById(R.id.albumArt);
        }

    }
}
