/*
 * Runs as a plain program that starts the app once and leaves a text dump and a picture of its
 * home screen. main passes the media folder through the start.media system property, because the
 * Robolectric runner builds the test itself, then runs start through JUnitCore and exits with 0
 * only if it passed. start scans each file in the folder into the media fixture before launching,
 * so the home screen is built over that media.
 */
package com.fenrivex.cutter.music.ringtone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivex.cutter.music.ringtone.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric: storage granted as a user who allows it, the media
 * provider stand-in filled from the media files in the folder given as the first argument. It runs
 * to the home screen, prints the screen's visible text and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("start.media", args.length > 0 ? args[0] : "");
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 1 on any failure, after each failure's stack trace has been printed
        // to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MediaFixture.setUpDevice();
        File[] files = new File(System.getProperty("start.media", "")).listFiles();
        // listFiles gives null when the path is not a readable directory; in that case nothing is
        // scanned and the app starts with no media.
        if (files != null) {
            for (File file : files) {
                // The title is the file name without its last extension: "song.mp3" gives "song",
                // "a.b.wav" gives "a.b", and a name with no dot stays whole.
                MediaFixture.scan(file, file.getName().replaceFirst("\\.[^.]*$", ""), "Unknown");
            }
        }
        MainActivity activity = Screens.startMain();
        View screen = activity.getWindow().getDecorView();
        printText(screen);
        // The bitmap takes the laid-out size of the decor view, which the screen qualifiers above
        // fix; native graphics mode makes draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a missing target folder makes the stream
        // constructor throw and the run fail.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Prints depth first, skipping every view that is not VISIBLE together with all its children,
     * and skipping TextViews with empty text.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
