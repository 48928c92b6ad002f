/*
 * Hosts the app's main screen: it sets up the toolbar, banner, native and interstitial ads and a
 * rating prompt, then opens the first fragment. On Marshmallow and later, that fragment waits
 * until storageTask finds the storage permissions granted, and a denial closes the activity.
 * openStartFragment picks ViewPagerFragment when the launch intent carries viewpager_position and
 * otherwise asks the FragmentNavigator for HomeFragment. Back on HomeFragment runs the exit flow,
 * either an exit dialog with a loaded native ad or a double press. Sticky EventBus events,
 * received only between onStart and onStop, reload the native ad or show an interstitial.
 */
package com.fenrivex.cutter.music.ringtone.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.intro.IntroActivity;
import com.fenrivex.cutter.music.ringtone.mediaselect.HomeFragment;
import com.fenrivex.cutter.music.ringtone.mediaselect.ViewPagerFragment;
import com.fenrivex.cutter.music.ringtone.proapp.AdMobInterstitialManager;
import com.fenrivex.cutter.music.ringtone.proapp.BannerAdHolder;
import com.fenrivex.cutter.music.ringtone.proapp.ExitDialog;
import com.fenrivex.cutter.music.ringtone.proapp.InAppActivity;
import com.fenrivex.cutter.music.ringtone.proapp.InterstitialAdHelper;
import com.fenrivex.cutter.music.ringtone.proapp.NativeAdHolder;
import com.fenrivex.cutter.music.ringtone.util.ConfigHolder;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.RatingPrompt;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    public Toolbar toolbar;
    private RatingPrompt ratingPrompt;

    public BannerAdHolder bannerAd;
    public NativeAdHolder nativeAd;
    /**
     * Set by the first back press in confirmExit and cleared by a delayed Runnable 2000 ms later.
     */
    boolean exitPending = false;
    /**
     * Last manager delivered through a ConfigHolder event; may be null.
     */
    public AdMobInterstitialManager pendingInterstitial;
    public AdMobInterstitialManager interstitialManager;
    public InterstitialAdHelper interstitialAd;
    /**
     * Written only by openStartFragment, from the launch intent.
     */
    String viewPagerPosition;
    /**
     * Assigned in onCreate before either start path, since openStartFragment calls it to show
     * HomeFragment.
     */
    public FragmentNavigator router;

   // Exits only on a second back press within two seconds.
   private void confirmExit() {
        if (exitPending) {
            MainActivity.this.finish();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            // new Handler() binds to the calling thread's looper, the main thread here. Example: a
            // press at 0 s shows the toast and a press at 1.5 s finishes; if the second press
            // comes at 2.5 s, the flag is already reset and the toast shows again.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Called from onCreate and from each EmptyPlaceholder event; each call drops the previous
     * holder and builds a new one.
     */
    public void initNativeAd() {
        nativeAd = new NativeAdHolder(this);

    }

    /**
     * Premium users go straight to the double-press exit. Others get ExitDialog only when the
     * holder has an ad (getNativeAd non-null); a null holder or an ad not yet loaded also falls
     * back to the double press.
     */
    public void exitWithAd() {
        if (MediaUtils.isPremium()) {
            confirmExit();
        } else {
            if (nativeAd != null && nativeAd.getNativeAd() != null) {
                ExitDialog.show(MainActivity.this, nativeAd);
            } else {
                confirmExit();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getFragments returns only this manager's fragments, and each of them receives the result
        // whether or not it started the request.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onBackPressed() {
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The comparison is by exact class name, so a subclass of HomeFragment would take the
        // default back path.
        if (activeFragment != null &&
                activeFragment.getClass().getName().equals(HomeFragment.class.getName())) {
            exitWithAd();
        } else {
            // Other screens pop the back-stack entries FragmentNavigator adds; with an empty back
            // stack the default handling closes the activity.
            super.onBackPressed();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On first launch the flag (default true) is flipped to false and IntroActivity starts.
        // finish() only marks the activity to close, so the rest of onCreate still runs once.
        if (AppConfig.getPrefs().getBoolean("ES_FIRST_TIME_INTRO", true)) {
            AppConfig.getPrefs().putBoolean("ES_FIRST_TIME_INTRO", false);
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }

        setContentView(R.layout.grids);

        RelativeLayout mainContent = (RelativeLayout) findViewById(R.id.main_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        // setTitle above has the toolbar create its title view; the code takes child 0 as that
        // TextView and applies the Rubik font from assets to it.
        TextView title = (TextView) toolbar.getChildAt(0);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "Rubik-Regular.ttf"));

        setSupportActionBar(toolbar);
        // getNavigator comes from BaseActivity; router must be set before openStartFragment runs
        // below.
        router = getNavigator();

        RelativeLayout bannerWrapper = (RelativeLayout) findViewById(R.id.ad_header);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.adView);
        bannerAd = new BannerAdHolder(this,bannerContainer,bannerWrapper);
        // The banner goes into adView inside the ad_header wrapper, both from the grids layout.
        bannerAd.loadAd();
        initNativeAd();
        interstitialAd = new InterstitialAdHelper();
        interstitialAd.initialize(AppConfig.getInstance());
        interstitialManager = new AdMobInterstitialManager();
        interstitialManager.initialize(AppConfig.getInstance());
        ratingPrompt = new RatingPrompt(this);
        // From Marshmallow on, storage access needs runtime permission. There the start fragment
        // opens only after storageTask finds both permissions granted.
        if (MediaUtils.isAtLeastMarshmallow()) {
            storageTask();
        } else {
            openStartFragment();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottom_navigation, menu);
        // Both branches set the same crown icon; only the pro item's visibility depends on premium
        // status.
        if (MediaUtils.isPremium()) {
            menu.findItem(R.id.action_pro).setVisible(false);
            menu.findItem(R.id.action_pro).setIcon(StyleFactory.createYellowStyle(CommunityMaterial.Icon.cmd_crown));
        } else {

            menu.findItem(R.id.action_pro).setVisible(true);
            menu.findItem(R.id.action_pro).setIcon(StyleFactory.createYellowStyle(CommunityMaterial.Icon.cmd_crown));
        }
        return true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        BannerAdHolder bannerAd = this.bannerAd;
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onMessageAdRefresh(
            EmptyPlaceholder event) {
        // Removing the sticky event means it is handled once; left in place, it would be delivered
        // again at the next register in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        initNativeAd();
    }

    /**
     * The delivered manager is kept in pendingInterstitial and shown at once. A null config is
     * removed but otherwise ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onMessageEvent(
            ConfigHolder configHolder) {
        this.pendingInterstitial = configHolder.config;
        EventBus.getDefault().removeStickyEvent(configHolder);
        if (pendingInterstitial != null) pendingInterstitial.showAd();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pro: {
                startActivity(new Intent(this, InAppActivity.class));
                break;
            }
            case R.id.action_rate: {
                // The market scheme needs an installed app that handles it; when there is none,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.no_app), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case R.id.action_setting: {
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            }
            case R.id.action_share: {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                    // The message is the recommendation string followed by the store link and two
                    // newlines.
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getResources().getString(R.string.recommendation) + "https://play.google.com/store/apps/details?id=com.fenrivex.cutter.music.ringtone" + "\n\n");
                    startActivity(Intent.createChooser(sendIntent,getResources().getString(
                            R.string.select)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Every item, handled or not, still passes through to the superclass, and its return value
        // is used.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Permanently denied permissions get the app settings dialog first. In every denial case
        // the activity then finishes, since no start fragment opens without both permissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        finish();
    }

    /**
     * Nothing to do here: the AfterPermissionGranted(122) annotation reruns storageTask once all
     * requested permissions are granted.
     */
    @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into the callbacks above and the rerun of the
        // annotated storageTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override public void onResume() {
        super.onResume();
        if (ratingPrompt != null) {
            ratingPrompt.maybeShowPrompt();
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop; sticky events posted while stopped arrive at
        // the next register.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (ratingPrompt != null) {
            // The rating prompt gets onLaunch on each stop and a maybeShowPrompt check on each
            // resume.
            ratingPrompt.onLaunch();
        }
    }

    /**
     * Request code 122 matches the annotation, so the rerun after a grant reaches this method.
     */
    @AfterPermissionGranted(122) private void storageTask() {
        if (EasyPermissions.hasPermissions(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openStartFragment();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.readPerm),
                    122, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openStartFragment() {
        // A non-null viewpager_position extra picks ViewPagerFragment. Its transaction gets no
        // back-stack entry, and back on it skips the exit flow because it is not HomeFragment.
        if (getIntent().getStringExtra("viewpager_position") != null) {
            // A missing was_get_content_intent extra reads as false.
            boolean wasGetContentIntent = getIntent().getBooleanExtra("was_get_content_intent", false);
            viewPagerPosition = getIntent().getStringExtra("viewpager_position");
            Bundle bundle = new Bundle();
            bundle.putBoolean("was_get_content_intent", wasGetContentIntent);
            bundle.putString("viewpager_position", viewPagerPosition);

            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            ViewPagerFragment fragment = new ViewPagerFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        } else {
            router.showHomeFragment();
        }
    }

}
