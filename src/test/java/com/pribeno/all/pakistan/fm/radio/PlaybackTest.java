/*
 * Exercises station playback end to end under Robolectric. A tapped row asks for
 * RadiophonyService, and Robolectric only records service starts, so tapRow builds and starts each
 * recorded service itself; that is how the ExoPlayer and notification 2 come into being. Later
 * tests drive the player screen, the home screen's mini player, the notification buttons through
 * the play/pause broadcast, and the Wi-Fi lock. Several helpers replay the lifecycle in the order
 * Android uses when one screen opens over another or returns, because which screen receives the
 * play/pause broadcast depends on that order. Play state is read from Constant.IS_PLAYING and from
 * the static RadiophonyService.exoPlayer, which all screens and services share.
 */
package com.pribeno.all.pakistan.fm.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.pribeno.all.pakistan.fm.radio.Activities.FavouriteActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Services.Notification_Service;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {

    /**
     * Shadow of the app, used to read and clear the service and activity starts that the code
     * under test records.
     */
    private ShadowApplication shadowApp;
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    /**
     * Launches home and waits for exactly four rows. Starts recorded during launch are then
     * cleared, so each test reads only the starts it causes itself.
     */
    @Before
    public void launchHome() throws Exception {
        shadowApp = shadowOf(app);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        shownNames(list);
        shadowApp.clearStartedServices();
    }

    /**
     * Taps a row of the home screen.
     */
    private Intent tapRow(int position) throws Exception {
        return tapRow(home, position);
    }

    /** Taps a row of the screen's list, then plays the host's part: the services start with the intents handed over. */
    private Intent tapRow(Activity screen, int position) throws Exception {
        // Cleared first, so the next recorded service start is the one this tap sends.
        shadowApp.clearStartedServices();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        shownNames(list);
        list.getChildAt(position).performClick();
        Intent radio = shadowApp.getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), radio.getComponent().getClassName());
        // The action shows that the tap asks the radio service to start sticky playback.
        assertEquals(Constant.ACTION_ENABLE_STICKING, radio.getAction());
        // Running the radio service by hand is what makes it send the notification service start
        // that is read next.
        Robolectric.buildService(RadiophonyService.class, radio).create().startCommand(0, 1);
        Intent notification = shadowApp.getNextStartedService();
        assertEquals(Notification_Service.class.getName(), notification.getComponent().getClassName());
        Robolectric.buildService(Notification_Service.class, notification).create().startCommand(0, 1);
        // Returns only once exoPlayer is set to play, so callers can read its media item and state
        // straight away.
        waitFor(() -> RadiophonyService.exoPlayer.getPlayWhenReady());
        // The player screen the tap asked for, for tests that build it themselves.
        return shadowOf(screen).getNextStartedActivity();
    }

    private Notification notification() {
        // Id 2 is the notification these tests read. getNotification gives null when nothing with
        // that id is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    /** Notification 2's content as the status bar shows it. */
    private View notificationView() {
        // Inflates the RemoteViews into a throwaway parent, so that its views can be found and
        // clicked like real ones.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private String notificationTitle() {
        return ((TextView) notificationView().findViewById(R.id.tv_title)).getText().toString();
    }

    /** Clicks a view of notification 2 and lets the broadcast or activity start it sends arrive. */
    private void clickNotification(int id) {
        notificationView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int iconOf(ImageView view) {
        // The resource id the drawable was created from, so that icons compare directly to
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAStationPlaysItAndOpensThePlayer() throws Exception {
        // Row 1 is the Lahore station, which has an mp3 stream.
        Intent player = tapRow(1);

        assertEquals(feed.url("streams/lahore.mp3"),
                RadiophonyService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.REPEAT_MODE_OFF, RadiophonyService.exoPlayer.getRepeatMode());
        assertEquals("Lahore City 101", notificationTitle());
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The "from" extra names what opened the player: "home" here, "play" from the mini player
        // or the notification body, "fav" from favourites.
        assertEquals("home", player.getStringExtra("from"));
    }

    @Test
    public void anHlsLinkIsPlayedAsHls() throws Exception {
        tapRow(0);

        assertEquals(feed.url("streams/karachi.m3u8"),
                RadiophonyService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        // The HLS stream gets REPEAT_MODE_ONE, where the mp3 stream in the previous test gets
        // REPEAT_MODE_OFF.
        assertEquals(Player.REPEAT_MODE_ONE, RadiophonyService.exoPlayer.getRepeatMode());
    }

    @Test
    public void theRunningRadioServiceHoldsOneWifiLockAndReleasesWhatItHolds() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so it has finished before the lock
        // counts are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Unlike tapRow, this starts only the radio service and keeps its controller for later
        // start commands and destroy.
        list.getChildAt(1).performClick();
        Intent start = shadowApp.getNextStartedService();
        ServiceController<RadiophonyService> radio = Robolectric.buildService(RadiophonyService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Pause and play again from the notification: the running service is started once more.
        Intent playPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "playpause");
        app.sendBroadcast(playPause);
        ShadowLooper.idleMainLooper();
        // The second broadcast plays again.
        app.sendBroadcast(playPause);
        ShadowLooper.idleMainLooper();
        // A further start command on the already running service must not take a second lock,
        // hence the count of 1.
        radio.startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, wifi.getActiveLockCount());

        assertSame(radio.get(), RadiophonyService.getInstance());
        // stop releases the lock, and PlayStation takes one again once playback resumes.
        RadiophonyService.getInstance().stop();
        assertEquals(0, wifi.getActiveLockCount());
        RadiophonyService.getInstance().PlayStation();
        ShadowLooper.idleMainLooper();
        assertTrue(RadiophonyService.exoPlayer.getPlayWhenReady());
        assertEquals(1, wifi.getActiveLockCount());

        // Destroying the service clears the static exoPlayer and releases the lock.
        radio.destroy();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, wifi.getActiveLockCount());
    }

    @Test
    public void thePlayerScreenShowsTheStationAndTogglesPlayback() throws Exception {
        Intent intent = tapRow(2);
        // Home is paused first, as Android does when the player opens over it.
        homeController.pause();
        ActivityController<PlayerActivity> playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = playerController.get();
        ImageView playPause = player.findViewById(R.id.iv_playpause);

        // Row 2 is the Islamabad station. The pause icon shows that it is playing.
        assertEquals("Islamabad Talk 94", ((TextView) player.findViewById(R.id.tv_station_name)).getText().toString());
        assertEquals(R.drawable.pause_btn, iconOf(playPause));

        playPause.performClick();
        // Pausing leaves the player in STATE_IDLE and switches the icon to play.
        waitFor(() -> !Constant.IS_PLAYING);
        assertEquals(Player.STATE_IDLE, RadiophonyService.exoPlayer.getPlaybackState());
        assertEquals(R.drawable.play_btn, iconOf(playPause));

        playPause.performClick();
        waitFor(() -> Constant.IS_PLAYING);
        assertEquals(R.drawable.pause_btn, iconOf(playPause));
        // Playing again sends the ACTION_ENABLE_STICKING start to the radio service once more.
        Intent radio = shadowApp.getNextStartedService();
        assertEquals(Constant.ACTION_ENABLE_STICKING, radio.getAction());

        // Leaving the player hands the receiver back to the home screen.
        playerController.pause();
        homeController.resume();
        // iv_go is the mini player's open button, and it opens the player with from set to "play".
        home.findViewById(R.id.iv_go).performClick();
        Intent fromMiniPlayer = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), fromMiniPlayer.getComponent().getClassName());
        assertEquals("play", fromMiniPlayer.getStringExtra("from"));
        // FLAG_NO_CREATE looks up the notification body's existing PendingIntent without making a
        // new one. Its saved intent must also carry from "play".
        PendingIntent body = PendingIntent.getActivity(app, 0, new Intent(app, PlayerActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertEquals("play", shadowOf(body).getSavedIntent().getStringExtra("from"));
    }

    @Test
    public void theMiniPlayerShowsThePlayingStation() throws Exception {
        FrameLayout miniPlayer = home.findViewById(R.id.relative);
        // The mini player stays hidden until a station plays.
        assertEquals(View.GONE, miniPlayer.getVisibility());

        tapRow(3);
        // Pausing and resuming makes home refresh its mini player, as when the player screen
        // closes over it.
        homeController.pause().resume();

        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("Peshawar Music 105", ((TextView) miniPlayer.findViewById(R.id.tv_station_name)).getText().toString());
        // The artist line joins the two Constant fields with " - ".
        assertEquals(Constant.ARTIST_NAME + " - " + Constant.ALBUM_NAME,
                ((TextView) miniPlayer.findViewById(R.id.tv_artist)).getText().toString());
    }

    @Test
    public void theNotificationButtonsPauseResumeAndStop() throws Exception {
        tapRow(1);
        Intent playPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "playpause");

        // The first broadcast pauses: the player goes idle and a notification update is requested.
        app.sendBroadcast(playPause);
        waitFor(() -> !Constant.IS_PLAYING);
        assertEquals(Player.STATE_IDLE, RadiophonyService.exoPlayer.getPlaybackState());
        Intent update = shadowApp.getNextStartedService();
        assertEquals(Notification_Service.class.getName(), update.getComponent().getClassName());
        // Running the update by hand redraws notification 2 with the play icon.
        Robolectric.buildService(Notification_Service.class, update).create().startCommand(0, 2);
        assertEquals(R.drawable.play_btn, iconOf(notificationView().findViewById(R.id.iv_playpause)));

        app.sendBroadcast(playPause);
        waitFor(() -> Constant.IS_PLAYING);
        // Resuming restarts the radio service, which must be run by hand before the player leaves
        // STATE_IDLE.
        Intent radio = shadowApp.getNextStartedService();
        Robolectric.buildService(RadiophonyService.class, radio).create().startCommand(0, 3);
        waitFor(() -> RadiophonyService.exoPlayer.getPlaybackState() != Player.STATE_IDLE);

        // "stop" ends playback, hides the mini player and cancels notification 2.
        app.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "stop"));
        waitFor(() -> !Constant.IS_PLAYING);
        assertEquals(View.GONE, home.findViewById(R.id.relative).getVisibility());
        assertNull(notification());
        // One recorded start is skipped; the start after it must carry ACTION_DISABLE_STICKING.
        shadowApp.getNextStartedService();
        assertEquals(Constant.ACTION_DISABLE_STICKING, shadowApp.getNextStartedService().getAction());
    }

    @Test
    public void afterAHomePressOneNotificationPressTogglesOnce() throws Exception {
        tapRow(0);
        // The player screen opens over the home screen and is closed again.
        homeController.pause().resume();
        // The home-key reason of this system broadcast sets Constant.HOME_PRESSED.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(() -> Constant.HOME_PRESSED);
        homeController.pause().stop();
        Intent playPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "playpause");
        // One receiver while home is stopped and still one after it returns, so a single press is
        // handled once.
        assertEquals(1, shadowApp.getReceiversForIntent(playPause).size());
        homeController.restart().start().resume();

        assertEquals(1, shadowApp.getReceiversForIntent(playPause).size());
        app.sendBroadcast(playPause);
        ShadowLooper.idleMainLooper();
        // One press from playing must leave it paused. Two receivers would toggle it back to
        // playing.
        assertFalse(Constant.IS_PLAYING);
    }

    /** Opens a screen over another as Android does: the one below pauses, the new one starts, then the one below stops. */
    private static <T extends Activity> ActivityController<T> openOver(ActivityController<?> below, Class<T> screen, Intent intent) {
        below.pause();
        ActivityController<T> above = Robolectric.buildActivity(screen, intent).setup();
        below.stop();
        return above;
    }

    /** Goes back from a screen to the one below it, as Android does. */
    private static void goBack(ActivityController<?> from, ActivityController<?> to) {
        from.pause();
        to.restart().start().resume();
        // The screen left behind is destroyed, as a back press finishes it.
        from.stop().destroy();
    }

    /** Opens the player screen over the home screen as Android does, then presses the home key there. */
    private ActivityController<PlayerActivity> homeKeyOnThePlayer(Intent intent) {
        ActivityController<PlayerActivity> player = openOver(homeController, PlayerActivity.class, intent);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // Returns the player paused and stopped, the state it is in after the home key.
        return player.pause().stop();
    }

    @Test
    public void afterAHomePressOnThePlayerScreenEachNotificationPressTogglesOnce() throws Exception {
        // The first player screen stays in the background after the home key.
        ActivityController<PlayerActivity> first = homeKeyOnThePlayer(tapRow(0));

        // Each step below changes the front screen and checks that one notification press toggles
        // exactly once: pause, play from a second player opened by the notification body, pause,
        // then play.
        clickNotification(R.id.iv_playpause);
        assertFalse(Constant.IS_PLAYING);

        clickNotification(R.id.notification_layout);
        // The notification body opens a new player with from "play".
        Intent body = shadowApp.getNextStartedActivity();
        assertEquals("play", body.getStringExtra("from"));
        ActivityController<PlayerActivity> second = Robolectric.buildActivity(PlayerActivity.class, body).setup();
        second.get().findViewById(R.id.iv_playpause).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Constant.IS_PLAYING);

        goBack(second, first);
        clickNotification(R.id.iv_playpause);
        assertFalse(Constant.IS_PLAYING);

        goBack(first, homeController);
        clickNotification(R.id.iv_playpause);
        assertTrue(Constant.IS_PLAYING);
        Intent playPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "playpause");
        // Back on home, exactly one receiver remains.
        assertEquals(1, shadowApp.getReceiversForIntent(playPause).size());

        // Leaving from the player screen again, the close button still stops playback.
        home.findViewById(R.id.iv_go).performClick();
        // Opens the player from the mini player and presses the home key there again.
        homeKeyOnThePlayer(shadowOf(home).getNextStartedActivity());
        clickNotification(R.id.iv_close);
        assertFalse(Constant.IS_PLAYING);
        assertNull(notification());
    }

    /** Opens My Favourites from the drawer, over the home screen as Android does. */
    private ActivityController<FavouriteActivity> openFavourites() {
        ((ListView) home.findViewById(R.id.lv_drawer)).performItemClick(null, 0, 0);
        // The drawer's first entry opens favourites.
        return openOver(homeController, FavouriteActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withTheFavouritesScreenInFrontEachNotificationPressTogglesOnce() throws Exception {
        tapRow(0);
        homeController.pause().resume();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        shownNames(list);
        // Marks the second station as a favourite, so the favourites list has a row to tap.
        list.getChildAt(1).findViewById(R.id.fav_layout).performClick();
        ActivityController<FavouriteActivity> favourites = openFavourites();
        clickNotification(R.id.iv_playpause);
        assertFalse(Constant.IS_PLAYING);

        // A tap in favourites plays that station and opens the player with from "fav".
        Intent intent = tapRow(favourites.get(), 0);
        assertEquals("fav", intent.getStringExtra("from"));
        ActivityController<PlayerActivity> player = openOver(favourites, PlayerActivity.class, intent);
        clickNotification(R.id.iv_playpause);
        assertFalse(Constant.IS_PLAYING);

        goBack(player, favourites);
        clickNotification(R.id.iv_playpause);
        assertTrue(Constant.IS_PLAYING);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // The home key is pressed with favourites in front, and favourites then stops.
        favourites.pause().stop();
        clickNotification(R.id.iv_playpause);
        assertFalse(Constant.IS_PLAYING);

        // Favourites comes back to the front, then back leads to home.
        favourites.restart().start().resume();
        goBack(favourites, homeController);
        clickNotification(R.id.iv_playpause);
        assertTrue(Constant.IS_PLAYING);
        Intent playPause = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE).putExtra("from", "playpause");
        assertEquals(1, shadowApp.getReceiversForIntent(playPause).size());

        openFavourites();
        // With favourites in front again, close stops playback and removes notification 2.
        clickNotification(R.id.iv_close);
        assertFalse(Constant.IS_PLAYING);
        assertNull(notification());
    }
}
