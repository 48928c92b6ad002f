package com.fenrivex.cutter.music.ringtone.video.adapter;

import java.io.Serializable;

/**
 * A VideoItem represents a video from the media store. Items are ordered by display name.
 */
public class VideoItem implements Comparable<VideoItem>, Serializable {
    public final long id;
    public final long albumId;
    public final String displayName;
    public final String artist;
    public final int duration;
    public final String path;

    /**
     * Artist id, album and year are accepted but not stored.
     */
    public VideoItem(long id, long albumId, long artistId, String displayName, String artist, String album, int duration, int year, String path) {
        this.id = id;
        this.albumId = albumId;
        this.displayName = displayName;
        this.artist = artist;
        this.duration = duration;
        this.path = path;
    }

    /**
     * Placeholder item: ids and duration are -1 and text fields are empty strings rather than
     * null.
     */
    public VideoItem() {
        this.id = -1;
        this.albumId = -1;
        this.displayName = "";
        this.artist = "";
        this.duration = -1;
        this.path = "";
    }

    /**
     * Case-sensitive; throws if either displayName is null.
     */
    @Override
    public int compareTo(VideoItem another) {
        return displayName.compareTo(another.displayName);
    }
}
