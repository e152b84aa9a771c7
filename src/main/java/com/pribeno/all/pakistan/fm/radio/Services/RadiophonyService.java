/*
 * Plays the selected station's stream through one static ExoPlayer kept by this service.
 * initialize must run first to store the Context and station. After that, onStartCommand with
 * ACTION_ENABLE_STICKING starts ProgressTask and PlayStation starts PlayCurrentTask, which do the
 * same work. Each task recreates the player on the main thread if it was released, builds a media
 * source off the main thread, posts setMediaSource and prepare back to the main looper, then takes
 * a Wi-Fi lock and starts playback. stop() and onDestroy release the player; onDestroy also
 * releases the lock and cancels notification 2.
 */
package com.pribeno.all.pakistan.fm.radio.Services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Model.Model_Stations;

public class RadiophonyService extends Service {


    /**
     * Set to this in onCreate and cleared in onDestroy; getInstance otherwise builds one with new,
     * which has no system Context.
     */
    private static RadiophonyService service;
    private AudioManager audioManager;
    /**
     * Static Context from initialize, used for data sources, the main looper and WifiManager; a
     * task run before initialize gets a NullPointerException, which it catches, and nothing plays.
     */
    private static Context context;
    private static Uri uri;
    /**
     * Per instance: only a task run on this object sets it, and stop() releases it.
     */
    private WifiManager.WifiLock wifiLock;
    private static Model_Stations station;
    /**
     * Static and shared across classes. It is built in onCreate and released and set to null by
     * stop() and onDestroy.
     */
    public static ExoPlayer exoPlayer;

    static ProgressTask task;
    private static int inwhich;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP", "service action:" + action);
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            task = new ProgressTask();
            task.execute();
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Stores static playback inputs; the station is read when each task starts, so call this
     * before starting a new station.
     */
    public static void initialize(Context c, Model_Stations s, int inwhich_param) {
        context = c;
        station = s;
        inwhich = inwhich_param;
        Log.e("inwhich", "");
    }

    public static RadiophonyService getInstance() {
        if (service == null) {
            service = new RadiophonyService();
        }
        return service;
    }


    /**
     * Runs the same steps as onStartCommand's enable branch, on whichever instance it is called
     * on; the Wi-Fi lock is kept in that instance.
     */
    public void PlayStation() {
        PlayCurrentTask playCurrentTask = new PlayCurrentTask();
        playCurrentTask.execute();
    }


    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // stop() released the player while the service lives on: a new one is built as
            // onCreate builds it.
            if (exoPlayer == null) {
                onCreate();
            }
        }

        @Override
        protected Boolean doInBackground(final String... params) {

            try {
                // Updates the shared Constant.STREAMING_URL. A null station throws here; the catch
                // below swallows it and the task still returns true.
                Constant.STREAMING_URL = station.getStreaming_url();
                uri = Uri.parse(Constant.STREAMING_URL);

                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(RadiophonyService.context).build();
                DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(RadiophonyService.context);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                final MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                // Both sources are built but only one is used: a URL ending in ".m3u8" such as
                // "live.m3u8" takes HLS, while "live.m3u8?x=1" or "live.mp3" takes the progressive
                // source.
                final MediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                // ExoPlayer must be used on the thread it was built on, here the main thread via
                // onCreate, so the player calls are posted there.
                Handler mainHandler = new Handler(RadiophonyService.context.getMainLooper());
                if (Constant.STREAMING_URL.endsWith(".m3u8")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setMediaSource(hlsSource);
                            exoPlayer.prepare();
                            // REPEAT_MODE_ONE replays the HLS item when it ends; the progressive
                            // branch leaves the repeat mode as it was.
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setMediaSource(audioSource);
                            exoPlayer.prepare();
                        }
                    });
                }

            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    WifiManager wifiManager = (WifiManager) RadiophonyService.context.getSystemService(Context.WIFI_SERVICE);
                    // WIFI_MODE_FULL keeps Wi-Fi active while the screen is off. A new lock is
                    // created only when none is held, so a start while playing keeps the one lock.
                    if (wifiLock == null || !wifiLock.isHeld()) {
                        RadiophonyService.this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                        wifiLock.acquire();
                    }
                    // Runs after the posted prepare: doInBackground queued that Runnable on the
                    // main looper before AsyncTask queued this callback there.
                    RadiophonyService.exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as ProgressTask, started by PlayStation instead of onStartCommand.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            if (exoPlayer == null) {
                onCreate();
            }
        }

        @Override
        protected Boolean doInBackground(final String... params) {

            try {

                Constant.STREAMING_URL = station.getStreaming_url();

                uri = Uri.parse(Constant.STREAMING_URL);

                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(RadiophonyService.context).build();
                DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(RadiophonyService.context);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                final MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                final MediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                Handler mainHandler = new Handler(RadiophonyService.context.getMainLooper());
                if (Constant.STREAMING_URL.endsWith(".m3u8")) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setMediaSource(hlsSource);
                            exoPlayer.prepare();
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.setMediaSource(audioSource);
                            exoPlayer.prepare();
                        }
                    });
                }
            } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                if (success) {
                    WifiManager wifiManager = (WifiManager) RadiophonyService.context.getSystemService(Context.WIFI_SERVICE);
                    if (wifiLock == null || !wifiLock.isHeld()) {
                        RadiophonyService.this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                        wifiLock.acquire();
                    }
                    // As in ProgressTask, this runs after the queued prepare on the main looper.
                    RadiophonyService.exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also called directly from the tasks' onPreExecute when exoPlayer is null, so it can run more
     * than once per instance; each run builds a new player.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() hands out the running service.
        service = this;
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            exoPlayer = new ExoPlayer.Builder(this)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * stop() puts the player in the idle state, so start() alone does not resume it; it needs
     * prepare again, which PlayStation does.
     */
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /**
     * Only sets playWhenReady; output resumes only if the player is still prepared.
     */
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {

        // Releases the Wi-Fi lock before the player; the rest runs only when a player still
        // exists.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        service = null;
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;

            stopForeground(true);
            stopSelf();
            stopService(new Intent(RadiophonyService.this, RadiophonyService.class));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            // Id 2 is the foreground notification posted by Notification_Service.
            mNotificationManager.cancel(2);

            Log.e("Destroyed", "Called");
        }
    }

    /**
     * Acts only when playWhenReady is true: it then releases and nulls the player, releases the
     * Wi-Fi lock this instance holds and leaves foreground, while the service keeps running.
     */
    public void stop() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            wifiLock.release();
            stopForeground(true);

        }

    }


    /**
     * Returns the static station from initialize, or null if it has not been called.
     */
    public Model_Stations getPlayingRadioStation() {
        return station;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
