package com.fenrivex.cutter.music.ringtone;

import android.Manifest;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegCallback;
import com.fenrivex.cutter.music.ringtone.ffmpeg.runner.FFmpegRunner;
import com.fenrivex.cutter.music.ringtone.stubs.MediaStoreProvider;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.SortPreferences;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the host up as a device would be: storage mounted and granted, the media provider stand-in
 * registered, and media files made with ffmpeg and entered the way the media scanner would.
 */
public class MediaFixture {

    /** Mounts storage, grants the storage permissions and registers the media provider stand-in. */
    public static void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppConfig.getPrefs().putBoolean("ES_FIRST_TIME_INTRO", false);
        resetProcessState();
    }

    /**
     * A new test is a new process for the app: its singletons must not keep an earlier test's
     * sort orders, premium state or event subscribers.
     */
    public static void resetProcessState() {
        new SortPreferences(RuntimeEnvironment.getApplication());
        MediaUtils.premiumCache = null;
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs ffmpeg with these arguments; the last one is the output file. */
    public static File ffmpeg(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-v";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        File output = new File(args[args.length - 1]);
        output.getParentFile().mkdirs();
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + Arrays.toString(command));
        }
        return output;
    }

    /** A tone of the given length in the music folder. */
    public static File tone(String name, double seconds) throws Exception {
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "2",
                new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3").getPath());
    }

    /** A small test picture with sound of the given length in the movies folder. */
    public static File clip(String name, double seconds) throws Exception {
        return ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, "-pix_fmt", "yuv420p", "-shortest",
                new File(Environment.getExternalStorageDirectory(), "Movies/" + name + ".mp4").getPath());
    }

    /** The length of a media file in seconds, as ffprobe reads it. */
    public static double probeSeconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The codec types of the file's streams, e.g. "video,audio". */
    public static String probeStreams(File file) throws Exception {
        return probe(file, "stream=codec_type").replace('\n', ',');
    }

    private static String probe(File file, String entries) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).start();
        String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next().trim();
        process.waitFor();
        return out;
    }

    /** Tells the host's MediaPlayer and MediaMetadataRetriever the file's real length. */
    public static int register(File file) throws Exception {
        int millis = (int) Math.round(probeSeconds(file) * 1000);
        String path = file.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return millis;
    }

    /** Enters the file in the media provider as the media scanner would, and returns its row. */
    public static Uri scan(File file, String title, String artist) throws Exception {
        int millis = register(file);
        boolean audio = probeStreams(file).equals("audio");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase(Locale.ROOT));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.ALBUM, "Album");
        values.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        values.put(MediaStore.MediaColumns.DURATION, millis);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, audio ? "audio/mpeg" : "video/mp4");
        values.put(MediaStore.Audio.Media.IS_MUSIC, audio ? 1 : 0);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(
                audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts an ffmpeg run of about this many seconds through the app's runner, reporting nowhere. */
    public static FFmpegRunner runFor(int seconds) throws Exception {
        FFmpegRunner runner = FFmpegRunner.getInstance(RuntimeEnvironment.getApplication());
        runner.execute(new String[]{"-re", "-f", "lavfi", "-i", "sine=duration=" + seconds, "-f", "null", "-"}, new FFmpegCallback() {
            public void onStart() {
            }

            public void onProgress(String message) {
            }

            public void onSuccess(String message) {
            }

            public void onFailure(String message) {
            }

            public void onFinish() {
            }
        }, RuntimeEnvironment.getApplication(), null, "AUDIO");
        return runner;
    }
}
