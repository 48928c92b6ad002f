/*
 * Robolectric tests of app start: the first-run redirect to the intro and back, and the home
 * grid's six tool tiles with navigation into a tool and back. Each test first calls
 * MediaFixture.setUpDevice, which also sets the intro flag to false.
 */
package com.fenrivex.cutter.music.ringtone;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.intro.IntroActivity;
import com.fenrivex.cutter.music.ringtone.mediaselect.MediaSelectFragment;
import com.fenrivex.cutter.music.ringtone.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchOpensTheIntroOnceAndItLeadsToTheHomeScreen() {
        MediaFixture.setUpDevice();
        // Set after setUpDevice, which cleared it, so this launch counts as a first run and
        // MainActivity must start IntroActivity and finish itself.
        AppConfig.getPrefs().putBoolean("ES_FIRST_TIME_INTRO", true);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(first.isFinishing());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(introActivity).getNextStartedActivity().getComponent().getClassName());

        // A launch after the intro's start button expects no redirect and the home fragment, so
        // the intro is shown only once.
        MainActivity later = Screens.startMain();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(Screens.current(later) instanceof com.fenrivex.cutter.music.ringtone.mediaselect.HomeFragment);
    }

    @Test
    public void homeShowsTheSixToolsATileOpensItsScreenAndTheArrowReturns() {
        MediaFixture.setUpDevice();
        MainActivity activity = Screens.startMain();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Tile order matters: tapTile and openTool take these indexes, so 0 is Audio Cutter and 5
        // is Library.
        assertEquals(Arrays.asList("Audio Cutter", "Audio Merger", "Video Cutter", "Video Merger", "Audio Video Merger", "Library"),
                Screens.rowTexts(grid, R.id.name));

        Screens.tapTile(activity, 0);
        assertTrue(Screens.current(activity) instanceof MediaSelectFragment);
        assertEquals("Audio Cutter", activity.toolbar.getTitle().toString());
        // The toolbar's back arrow arrives as android.R.id.home; idle lets the fragment switch
        // finish before the check.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Screens.idle();
        assertTrue(Screens.current(activity) instanceof com.fenrivex.cutter.music.ringtone.mediaselect.HomeFragment);
    }
}
