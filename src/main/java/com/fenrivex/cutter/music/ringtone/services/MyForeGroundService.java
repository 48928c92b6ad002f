/*
 * Runs as a started service that shows a foreground notification and updates its progress bar from
 * events. onStartCommand reads the title and text extras, then starts or stops the foreground
 * notification according to the intent action. showForegroundNotification builds the notification
 * on channel app_channel_01 and keeps the builder and NotificationManager in fields.
 * onMessageEvent reuses those fields to post progress under the same id 1, receiving sticky
 * IntValueHolder events on the main thread while registered between onCreate and onDestroy.
 */
package com.fenrivex.cutter.music.ringtone.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.activities.MainActivity;
import com.fenrivex.cutter.music.ringtone.util.IntValueHolder;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyForeGroundService extends Service {

    /**
     * Both stay null until showForegroundNotification runs; onMessageEvent checks
     * notificationManager so that earlier progress events are skipped.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Overwritten by every onStartCommand with a non-null intent, including stop commands, and
     * read by both notification methods.
     */
    String contentTitle;
    String contentText;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            contentTitle = intent.getStringExtra("https://play.google.com/store/apps/details?id=");
            contentText = intent.getStringExtra("CONSTANT_ID_TYPE");
            switch (intent.getAction()) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    showForegroundNotification();
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopForegroundNotification();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may pass a null intent, which the check above skips.
        return START_STICKY;
    }

    private void showForegroundNotification() {
        Intent backIntent = new Intent(this, MainActivity.class);
        backIntent.putExtra("was_get_content_intent", true);
        backIntent.putExtra("viewpager_position", "AUDIO");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, backIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "app_channel_01");

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before startForeground on API 26+, and createNotificationChannel
        // needs the manager fetched just above.
        createNotificationChannel();

        NotificationCompat.BigTextStyle largeTextStyle = new NotificationCompat.BigTextStyle();
        if (contentText != null) largeTextStyle.setSummaryText(contentText);
        largeTextStyle.bigText(contentTitle);
        notificationBuilder.setStyle(largeTextStyle);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(pendingIntent);


        Notification notification = notificationBuilder.build();
        // onMessageEvent also uses id 1, so progress updates replace this notification rather than
        // adding another.
        startForeground(1, notification);
    }


    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (MediaUtils.isAtLeastOreo()) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel whose id already exists does not make a second one, so repeated
            // starts leave a single channel.
            NotificationChannel mChannel = new NotificationChannel("app_channel_01", "Music Player", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    // Called on the main thread when a progress event is posted; updates the notification's progress
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntValueHolder event) {
        // Removing the sticky event stops the same value from being delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        if (notificationManager != null) {
            // The shared builder is reused, so the title, text, ongoing flag and icon are set
            // again on each event. The value is read as a percent of 100: for example, 42 shows
            // "42%" and a bar filled 42 of 100.
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentInfo(event.value + "%");
            notificationBuilder.setProgress(100, event.value, false);
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

}
