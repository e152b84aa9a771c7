/*
 * Shows the radio player as a foreground notification with custom RemoteViews and keeps it posted
 * under id 2. onStartCommand builds it for ACTION_ENABLE_STICKING and stops the service for
 * ACTION_DISABLE_STICKING. CustomNotification reads shared state from Constant (IS_PLAYING,
 * RADIO_STATION_NAME, IMAGE_URL) and wires taps to open PlayerActivity or broadcast play/pause and
 * stop. Picasso then fills the station image and reposts the same notification. A new play/pause
 * icon needs another call to CustomNotification, since the views are built only there.
 */
package com.pribeno.all.pakistan.fm.radio.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;
import com.pribeno.all.pakistan.fm.radio.R;
import com.pribeno.all.pakistan.fm.radio.Utility.ListPreference;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Notification_Service extends Service {
    NotificationCompat.Builder builder;
    Notification foregroundNote;
    NotificationManager notificationmanager;
    public static final String TAG = "APP Notificatio";
    RemoteViews remoteViews;
    List<Model_Stations> list_stations;
    /**
     * Static, overwritten in onCreate with RadiophonyService's station, which is null until
     * RadiophonyService.initialize has run; radio_name and img_url are filled only when it is not
     * null.
     */
    public static Model_Stations data = new Model_Stations();
    String title = "", radio_name = "", img_url = "";
    public static Notification_Service service;
    int bigIconId = 0;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate:notification ");
        super.onCreate();
        data = RadiophonyService.getInstance().getPlayingRadioStation();
        list_stations = ListPreference.getInstance(this).getList(this);
        if (data != null) {
            radio_name = data.getStation_name();
            img_url = data.getImage_url();
        }
    }

    /**
     * Returns the cached static instance or creates one with new; an instance made that way was
     * not started by the system and has no Context attached.
     */
    public static Notification_Service getInstance() {
        if (service == null) {
            service = new Notification_Service();
        }
        return service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent; it matches neither action, so the service
        // stays up without building a notification.
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            Log.d(TAG, "onStartCommand: Custom notification");
            CustomNotification();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            Log.d(TAG, "onStartCommand: stopnotification");
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    public void CustomNotification() {
        // bigRemoteViews always uses the pre-12 layout. It is attached only as the Android 12+
        // expanded view.
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.player_noti_layout);
        // Collapsed view: the Android 12+ layout from S onward, the older layout below it.
        remoteViews = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? new
                RemoteViews(getPackageName(),
                R.layout.player_noti_layout) : new RemoteViews(getPackageName(),
                R.layout.player_noti_layout_12);
        Intent playPauseIntent = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        playPauseIntent.putExtra("from", "playpause");
        playPauseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with the same
        // request code, and a mutability flag such as FLAG_IMMUTABLE is required when targeting
        // Android 12+.
        PendingIntent pendingIntentplaypause = PendingIntent.getBroadcast(this, 0, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent resultIntent = new Intent(this, PlayerActivity.class);
        resultIntent.putExtra("from", "play");
        PendingIntent pendingIntentopen = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent close_intent = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);
        close_intent.putExtra("from", "stop");
        // Distinct request code so this does not replace the play/pause broadcast's extras.
        PendingIntent pendingIntentclose = PendingIntent.getBroadcast(this, 1, close_intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The icon reflects Constant.IS_PLAYING at the moment of this call: pause_btn while
        // playing, play_btn otherwise.
        if (Constant.IS_PLAYING) {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
            bigRemoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.pause_btn);
        } else {
            remoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);
            bigRemoteViews.setImageViewResource(R.id.iv_playpause, R.drawable.play_btn);
        }
        // Set before the notification is actually posted by startForeground below.
        Constant.NOTIFICATION_CREATED = true;
        remoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        bigRemoteViews.setTextViewText(R.id.tv_title, Constant.RADIO_STATION_NAME);
        notificationmanager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8; creating "c_id" again on later calls is allowed, and the
        // builder below must use the same id. IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("c_id", "name",
                    NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            chan.enableVibration(false);
            chan.setShowBadge(false);
            notificationmanager.createNotificationChannel(chan);
        }
        builder = new NotificationCompat.Builder(this, "c_id");
        // From Android 12 the collapsed and expanded custom views are set separately; older
        // versions get only the single setContent view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d(TAG, "CustomNotification: > android 12");
            foregroundNote = builder
                    .setSmallIcon(R.drawable.ic_radio)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setAutoCancel(true).setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(bigRemoteViews)
                    .setPriority(4).build();
        } else {
            foregroundNote = builder
                    .setSmallIcon(R.drawable.ic_radio)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setAutoCancel(true).setOngoing(true)
                    .setContent(remoteViews)
                    .setPriority(NotificationCompat.PRIORITY_HIGH).build();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bigRemoteViews.setOnClickPendingIntent(R.id.notification_layout, pendingIntentopen);
            bigRemoteViews.setOnClickPendingIntent(R.id.iv_playpause, pendingIntentplaypause);
            bigRemoteViews.setOnClickPendingIntent(R.id.iv_close, pendingIntentclose);
        }
        remoteViews.setOnClickPendingIntent(R.id.notification_layout, pendingIntentopen);
        remoteViews.setOnClickPendingIntent(R.id.iv_playpause, pendingIntentplaypause);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, pendingIntentclose);
        Log.d(TAG, "CustomNotification: before start foregrounf");
        // Id 2 is the id Picasso updates below and the one RadiophonyService.onDestroy cancels.
        startForeground(2, foregroundNote);
        Log.d(TAG, "CustomNotification: after start foreground");
        // Both layouts must contain iv_station_img, since the same view id is targeted in each.
        bigIconId = R.id.iv_station_img;
        // Each load sets the downloaded bitmap into its RemoteViews and reposts notification 2
        // with foregroundNote, so the image appears after the notification is already shown.
        Picasso.with(this)
                .load(Constant.IMAGE_URL)
                .into(remoteViews, bigIconId, 2, foregroundNote);

        Picasso.with(this)
                .load(Constant.IMAGE_URL)
                .into(bigRemoteViews, bigIconId, 2, foregroundNote);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Started-only service: binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
