/*
 * Exercises the app shell under Robolectric: the storage permission request at launch, the toolbar
 * menu, the settings screen, the rating prompt kept in the "ES_rating" preferences, the double
 * back press on home and the pro purchase screen. Each test starts from MediaFixture.setUpDevice
 * and mostly drives MainActivity through Screens, which runs the main looper after each step so
 * posted work has finished before an assertion is made. Some tests change process-wide state, such
 * as the premium flag with MediaUtils.premiumCache and the IabHelper answer; the test that changes
 * the IabHelper answer restores it in a finally block.
 */
package com.fenrivex.cutter.music.ringtone;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.activities.PreferencesActivity;
import com.fenrivex.cutter.music.ringtone.billing.IabHelper;
import com.fenrivex.cutter.music.ringtone.mediaselect.HomeFragment;
import com.fenrivex.cutter.music.ringtone.proapp.BillingManager;
import com.fenrivex.cutter.music.ringtone.proapp.InAppActivity;
import com.fenrivex.cutter.music.ringtone.proapp.NativeAdHolder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test an Android environment on the JVM, so activities,
 * dialogs, toasts and preferences can be checked through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Runs MediaFixture.setUpDevice before each test, the same first step the other test classes
     * here take.
     */
    @Before
    public void setUp() {
        MediaFixture.setUpDevice();
    }

    @Test
    public void storagePermissionGrantedOpensHomeAndDeniedClosesTheApp() {
        // Both storage permissions are denied first, so the launch has to ask for them; the
        // assertion checks that both are asked for, in this order, in one request.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity granted = Screens.startMain();
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(granted).getLastRequestedPermission().requestedPermissions));
        // No fragment is placed while the request is open; home appears after the result arrives.
        assertNull(Screens.current(granted));
        // The shadow grants the permissions before the result callback runs, so a check made
        // inside the callback sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The callback is called directly, as the system would call it after the user answers;
        // idling then lets the fragment transaction run.
        granted.onRequestPermissionsResult(122, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.idle();
        assertTrue(Screens.current(granted) instanceof HomeFragment);

        // A second, fresh launch with both permissions denied again shows that a refused request
        // finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity denied = Screens.startMain();
        denied.onRequestPermissionsResult(122, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Screens.idle();
        assertTrue(denied.isFinishing());
    }

    @Test
    public void menuItemsStartTheirScreensAndProIsHiddenForPremiumUsers() {
        MainActivity activity = Screens.startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_header).getVisibility());
        assertTrue(activity.toolbar.getMenu().findItem(R.id.action_pro).isVisible());
        // Each menu item is clicked in turn and the next started intent is read right away, so
        // every assertion looks at the intent of the item just clicked.
        shadowOf(activity).clickMenuItem(R.id.action_pro);
        assertEquals(InAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, so the shared text sits in the intent stored under the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("this app: https://play.google.com/store/apps/details?id=com.fenrivex.cutter.music.ringtone"));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.fenrivex.cutter.music.ringtone", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here Robolectric resolves intents only to activities it knows, so the store intent
        // finds no handler and the second rate click has to fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());

        // The premium flag is set and the cached premium value cleared, so the next MainActivity
        // reads the new flag and hides the pro item.
        AppConfig.getPrefs().putBoolean("IS_PREMIUM", true);
        MediaUtils.premiumCache = null;
        assertFalse(Screens.startMain().toolbar.getMenu().findItem(R.id.action_pro).isVisible());
    }

    @Test
    public void settingsStoreTheVideoLengthAndOpenTheirLinks() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Toolbar toolbar = settings.findViewById(R.id.main_toolbar);
        assertEquals("Settings", toolbar.getTitle().toString());
        assertEquals("1.0", settings.findPreference("about_build").getSummary().toString());

        ListPreference video = (ListPreference) settings.findPreference("video");
        // The change listener is called directly instead of through the list dialog; the stored
        // value that follows shows that the listener itself writes "video" into the default
        // preferences.
        video.getOnPreferenceChangeListener().onPreferenceChange(video, "2");
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings).getString("video", null));

        // Each of the four link entries must answer a click by starting an ACTION_VIEW intent; the
        // next started activity is read right after each click.
        for (String link : new String[]{"policy", "music", "photo", "file"}) {
            settings.findPreference(link).getOnPreferenceClickListener().onPreferenceClick(settings.findPreference(link));
            assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        }
        // The toolbar's up button is found by its type among the toolbar's children and clicked;
        // that press must finish the settings screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    /**
     * The rating prompt's own preference file; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences rating() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ES_rating", 0);
    }

    /**
     * Finds the showing dialog by its title; Screens.dialogWithText fails the test if no dialog
     * shows it.
     */
    private static AlertDialog ratingDialog() {
        return (AlertDialog) Screens.dialogWithText("Rate this app");
    }

    @Test
    public void theRatingDialogShowsPastTheLaunchLimitAndEachButtonDoesWhatItSays() {
        // One full launch, from setup through pause and stop, leaves the launch count at 1 and
        // shows no dialog, so the count grows once per launch and 1 is below the limit.
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        launch.pause().stop();
        assertEquals(1, rating().getInt("ES_KEY_LAUNCH_TIMES", 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Eleven stored launches are past the limit, so the next start shows the prompt; its
        // neutral button then sets the count back to 0.
        rating().edit().putInt("ES_KEY_LAUNCH_TIMES", 11).commit();
        MainActivity activity = Screens.startMain();
        ratingDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertEquals(0, rating().getInt("ES_KEY_LAUNCH_TIMES", -1));

        // The count is 0 now, so the prompt coming back depends on the first-hit date, set 8 × 24
        // × 60 × 60 × 1000 = 691,200,000 ms, or eight days, back.
        rating().edit().putLong("ES_KEY_FIRST_HIT_DATE", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        activity = Screens.startMain();
        // The positive button opens the store page link and marks the app as rated.
        ratingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrivex.cutter.music.ringtone",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rating().getBoolean("ES_KEY_WAS_RATED", false));
        // After rating, one more full launch leaves the count at 0, so rated users are no longer
        // counted.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        assertEquals(0, rating().getInt("ES_KEY_LAUNCH_TIMES", -1));
    }

    @Test
    public void noThanksStopsTheRatingDialogForGood() {
        // Eleven launches again bring up the prompt; its negative button sets the never-remind
        // flag.
        rating().edit().putInt("ES_KEY_LAUNCH_TIMES", 11).commit();
        Screens.startMain();
        ratingDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(rating().getBoolean("ES_KEY_NEVER_REMINDER", false));
        // Clears the shadow's list of shown dialogs so that the emptiness check below sees only
        // what the next launch shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // The count stays at 11 after another full launch and no prompt appears: opting out stops
        // both the counting and the showing.
        assertEquals(11, rating().getInt("ES_KEY_LAUNCH_TIMES", -1));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void backOnHomeExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = Screens.startMain();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the looper clock 2100 ms, past the two-second window, makes the next press count
        // as a first press again; the third press, inside the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theProScreenStaysUnpaidUntilTheStoreAnswersPaid() {
        // The pro screen lists its three benefits; Screens.rowTexts binds each row itself, so rows
        // off the screen are checked too.
        InAppActivity pro = Robolectric.buildActivity(InAppActivity.class).setup().get();
        Screens.idle();
        RecyclerView items = pro.findViewById(R.id.recycleView);
        assertEquals(Arrays.asList("Remove ads", "VIP support", "Support the developer"), Screens.rowTexts(items, R.id.title));
        Button payment = pro.findViewById(R.id.payment);
        // With the store answering unpaid, a purchase leaves the user non-premium and the button
        // still reads Buy.
        payment.performClick();
        Screens.idle();
        assertFalse(MediaUtils.isPremium());
        assertEquals("Buy", payment.getText().toString());

        // MainActivity is started before paying, so the test can see its native ad holder get
        // replaced once the purchase lands.
        MainActivity main = Screens.startMain();
        NativeAdHolder adBefore = main.nativeAd;
        try {
            // The store is made to answer paid, and the looper clock is moved one second before
            // the second click.
            IabHelper.setAnswerPaid(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            payment.performClick();
            Screens.idle();
            // A paid answer updates the button, the premium flag, a confirmation dialog and the
            // open main screen's ad, and it hides the pro item of any new main screen.
            assertEquals("Purchased", payment.getText().toString());
            assertTrue(MediaUtils.isPremium());
            assertTrue(Screens.dialogWithText("Purchase done").isShowing());
            assertNotSame(adBefore, main.nativeAd);
            assertFalse(Screens.startMain().toolbar.getMenu().findItem(R.id.action_pro).isVisible());

            // With the stored flag cleared, a new BillingManager's initBilling must restore
            // premium from the store's paid answer alone.
            AppConfig.getPrefs().putBoolean("IS_PREMIUM", false);
            MediaUtils.premiumCache = null;
            new BillingManager(RuntimeEnvironment.getApplication()).initBilling();
            assertTrue(MediaUtils.isPremium());
        } finally {
            // The paid answer is static, so it is set back to unpaid even when an assertion fails,
            // which leaves later tests unpaid.
            IabHelper.setAnswerPaid(false);
        }
    }
}
