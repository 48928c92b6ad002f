/*
 * Shows a list of audio or video items in a RecyclerView, with name filtering, thumbnails, and
 * special rows for items whose duration is still 0. The constructor's list stays the full source.
 * filteredVideos starts as that same list and is replaced by each filter result, and binding, the
 * item count and holder clicks all read it. Rows with duration 0 show a waiting text or a progress
 * bar plus a close button, and the last progress bar bound is kept so updateProgress can move it.
 * mediaType "AUDIO" loads album art through ImageLoader, and other values read MediaStore video
 * micro thumbnails. Taps reach the caller through the two listener interfaces.
 */
package com.fenrivex.cutter.music.ringtone.video.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseRecyclerAdapter<VideoAdapter.VideoViewHolder> implements Filterable {
    /**
     * The full list given to the constructor. Filtering reads it but never changes it, and
     * getVideo indexes into it.
     */
    private List<VideoItem> videos;
    /**
     * The list actually shown. It starts as the same list object as videos and is replaced by each
     * filter result, so getItemCount, binding and the holders' click handlers all index into it.
     */
    private List<VideoItem> filteredVideos;
    private androidx.appcompat.app.AppCompatActivity activity;
    private OnMenuClickListener menuListener;
    private OnVideoSelectedListener selectionListener;
    /**
     * Compared with "AUDIO" when binding and deleting; any other value takes the video branches.
     */
    private String mediaType;
    /**
     * Progress view of the most recently bound row that has duration 0 and a file that already
     * holds data; null until such a row is bound.
     */
    private ProgressBar progressBar;

    public VideoAdapter(androidx.appcompat.app.AppCompatActivity activity, List<VideoItem> videos, OnMenuClickListener menuListener, OnVideoSelectedListener selectionListener, String mediaType) {
        this.videos = videos;
        this.activity = activity;
        this.menuListener = menuListener;
        this.selectionListener = selectionListener;
        filteredVideos = videos;
        this.mediaType = mediaType;

    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread,
        // so only publishResults touches the shown list.
        return new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                //If there's nothing to filter on, return the original data for your list
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null query publishes the original list object itself rather than
                    // a copy, so filteredVideos and videos become the same list again.
                    results.values = videos;
                    results.count = videos.size();
                } else {
                    // Example: with query "cat", an item named "Concat.mp4" with duration 5000 is
                    // kept, because CONCAT.MP4 contains CAT. The same name with duration 0 is
                    // dropped, so rows still in progress disappear while a query is active.
                    ArrayList<VideoItem> filterResultsData = new ArrayList<>();

                    for (VideoItem data : videos) {
                        // Keep finished items whose name contains the query, ignoring case
                        if (data.duration != 0)
                            if (data.displayName.toUpperCase().contains(constraint.toString().toUpperCase()))
                                filterResultsData.add(data);
                    }
                    results.values = filterResultsData;

                    results.count = filterResultsData.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swapping the list and notifying redraws every row, so positions captured by
                // earlier binds now refer to the new list.
                filteredVideos = (ArrayList<VideoItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Reads from the full, unfiltered list by index.
     */
    public VideoItem getVideo(int index) {
        return videos.get(index);
    }

    /**
     * Does nothing until a zero-duration row with a non-empty file has been bound, since that is
     * where progressBar is set.
     */
    public void updateProgress(int progress) {
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Rubik-Regular.ttf");
        final VideoItem item = filteredVideos.get(position);
        String artistName = "" + AppConfig.getInstance().getText(R.string.artist_name);

        holder.titleView.setText(item.displayName);

        // Files under this fixed editor folder show the app's artist-name string instead of their
        // MediaStore artist.
        if (item.path.contains("/storage/emulated/0/ES_Editor/"))
            holder.artistView.setText(artistName);
        else
            holder.artistView.setText(item.artist);

        holder.artistView.setTypeface(font);
        holder.titleView.setTypeface(font);


        // Holders are reused, so the close button and progress bar are hidden, and the menu and
        // artist shown, on every bind; zero-duration rows below change them again.
        holder.closeButton.setImageDrawable(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_close, activity.getResources().getColor(R.color.title)));
        holder.closeButton.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.VISIBLE);
        holder.artistView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.GONE);
        if (mediaType.equals("AUDIO")) {
            // AUDIO rows use art looked up from the item's albumId.
            Uri sArtworkUri = MediaUtils.albumArtUri(item.albumId);
            // The art URI is loaded with memory and disk caching, and the audio_track drawable is
            // shown if it cannot be loaded.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.showImageOnFail(R.drawable.audio_track);
            optionsBuilder.cacheOnDisk(true);
            ImageLoader.getInstance().displayImage(sArtworkUri.toString(), holder.thumbnailView, optionsBuilder.build());
        } else {
            // For non-audio rows, the micro thumbnail is read from MediaStore by item id on the
            // binding thread, before ImageLoader is called.
            ContentResolver crThumb = activity.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            final Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(crThumb, item.id, MediaStore.Video.Thumbnails.MICRO_KIND, options);

            // The loader call only decides which image appears: on completion the thumbnail read
            // above is set, and on failure the ic_video_track drawable is set.
            ImageLoader.getInstance().displayImage("", holder.thumbnailView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.thumbnailView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_track));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.thumbnailView.setImageBitmap(thumbnail);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        holder.menuButton.setImageDrawable(StyleFactory.createColoredStyle(CommunityMaterial.Icon.cmd_dots_vertical, activity.getResources().getColor(R.color.title)));

        // Zero-duration items show a waiting state or a progress bar and can be closed
        if (item.duration == 0) {
            // A file of length 0 has nothing written yet and gets the waiting text in the artist
            // line. A file with data, for example 2048 bytes, shows the progress bar and hides the
            // artist line.
            if (new File(item.path).length() == 0) {
                holder.artistView.setText(activity.getResources().getString(R.string.waiting));
                holder.thumbnailView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_track));
            } else {
                holder.progressView.setVisibility(View.VISIBLE);
                // This overwrites any earlier row's bar, so updateProgress drives only the row
                // bound last in this state.
                progressBar = holder.progressView;
                holder.thumbnailView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_video_track));
                holder.artistView.setVisibility(View.GONE);
            }
            holder.menuButton.setVisibility(View.GONE);
            holder.closeButton.setVisibility(View.VISIBLE);
        }


        // The listener captures the bind-time position and looks the item up through getVideo,
        // that is in the full list. The dialog gets a one-element id array and the "AUDIO" or
        // "VIDEO" tag chosen by mediaType, along with this adapter.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long[] listOfIds = {getVideo(position).id};
                if (mediaType.equals("AUDIO"))
                    MediaUtils.showDeleteDialog(activity, getVideo(position), listOfIds, VideoAdapter.this, "AUDIO");
                else
                    MediaUtils.showDeleteDialog(activity, getVideo(position), listOfIds, VideoAdapter.this, "VIDEO");

            }
        });


    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // Each row is inflated from item_song and wrapped in a holder wired to the menu listener.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_song, null);
        return new VideoViewHolder(view, menuListener);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no shown list.
        return (null != filteredVideos ? filteredVideos.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not MediaStore ids, so an item's id changes when filtering moves
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for a row at
        // that same position.
        return position;
    }

    public interface OnVideoSelectedListener {
        void onMediaClick(VideoItem video);
    }

    public interface OnMenuClickListener {
        void onMenuClick(View v, VideoItem video);
    }

    /**
     * An inner, non-static class, so its click handlers read the adapter's current filteredVideos
     * and selectionListener at click time rather than at bind time.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView, artistView;
        protected ImageView thumbnailView, menuButton, closeButton;
        public ProgressBar progressView;
        private OnMenuClickListener menuListener;

        public VideoViewHolder(View view, OnMenuClickListener menuListener) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            thumbnailView = (ImageView) view.findViewById(R.id.albumArt);
            menuButton = (ImageView) view.findViewById(R.id.popup_menu);
            closeButton = (ImageView) view.findViewById(R.id.close);
            progressView = (ProgressBar) view.findViewById(R.id.progress_bar);

            this.menuListener = menuListener;
            menuButton.setOnClickListener(this);

            // Row taps look up the item at the holder's current adapter position in the shown
            // list, and pass it on only when a selection listener was given.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null)
                        selectionListener.onMediaClick(filteredVideos.get(getAdapterPosition()));
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The menu button is the only view registered with this handler, so a tap sends that
            // button and the shown item at the holder's current position.
            menuListener.onMenuClick(v, filteredVideos.get(getAdapterPosition()));
        }

    }


}
