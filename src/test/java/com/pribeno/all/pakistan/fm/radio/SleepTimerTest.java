/*
 * Tests the sleep timer. SleeperActivity's wheels pick a duration, and its button sets or cancels
 * a SleepCounter countdown. When the countdown ends, the listening screen stops the radio service,
 * clears notifications and kills the process. Timer time passes through ShadowLooper idling for
 * set durations, so seconds of countdown run at once. SleepCounter's static fields timer_finished,
 * counterIsLaunched and context carry state between the counter and the screens, and the tests
 * read them directly.
 */
package com.pribeno.all.pakistan.fm.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pribeno.all.pakistan.fm.radio.Activities.FavouriteActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SleeperActivity;
import com.pribeno.all.pakistan.fm.radio.Services.RadiophonyService;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;
import com.pribeno.all.pakistan.fm.radio.Wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends AppTestSupport {


    /** Drags the wheel upwards by the given number of items (40 dp each, 1 px a dp here). */
    private static void drag(WheelView wheel, int items) {
        // All four events share one down time, so they form one gesture: down at y 150, moves up
        // by 20 then 40 px per item, then up. For 5 items it ends at y -50.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 150 - 20 * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, 150 - 40 * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 10, 150 - 40 * items, 0));
    }

    private static String text(SleeperActivity sleeper, int id) {
        return ((TextView) sleeper.findViewById(id)).getText().toString();
    }

    @Test
    public void theWheelsSetACountdownThatShowsAndCancels() {
        ActivityController<SleeperActivity> controller = Robolectric.buildActivity(SleeperActivity.class).setup();
        SleeperActivity sleeper = controller.get();
        // p2 moves one item and p3 five, which the display below reads as one minute five seconds;
        // after a second of idling it shows at most 00:01:04.
        drag(sleeper.findViewById(R.id.p2), 1);
        drag(sleeper.findViewById(R.id.p3), 5);
        assertEquals(5, ((WheelView) sleeper.findViewById(R.id.p3)).getCurrentItem());

        sleeper.findViewById(R.id.btnSetCancel).performClick();
        assertEquals("Timer has been Set", ShadowToast.getTextOfLatestToast());
        // Setting the timer closes the sleep screen.
        assertTrue(sleeper.isFinishing());
        controller.pause().stop().destroy();

        // A new sleep screen finds the counter running and offers Cancel.
        SleeperActivity again = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        Button button = again.findViewById(R.id.btnSetCancel);
        assertEquals("Cancel", button.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = text(again, R.id.tvSleeperTime);
        assertTrue(shown, shown.matches("00:01:0[0-4]"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Comparing strings works here because the fixed-width HH:MM:SS text sorts in time order.
        assertTrue(text(again, R.id.tvSleeperTime).compareTo(shown) < 0);

        // Cancel zeroes the display, relabels the button Set and clears counterIsLaunched. Idling
        // afterwards shows no countdown left running.
        button.performClick();
        assertEquals("00:00:00", text(again, R.id.tvSleeperTime));
        assertEquals("Set", button.getText().toString());
        assertFalse(SleepCounter.counterIsLaunched);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00:00", text(again, R.id.tvSleeperTime));
    }

    @Test
    public void anAllZeroChoiceAsksForADuration() {
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        // No wheel has moved, so every wheel is at zero.
        sleeper.findViewById(R.id.btnSetCancel).performClick();

        assertEquals("Please select duration", ShadowToast.getTextOfLatestToast());
        assertNull(SleeperActivity.mSleepCounter);
        assertEquals("Set", ((Button) sleeper.findViewById(R.id.btnSetCancel)).getText().toString());
    }

    /** Sets a timer of a few seconds on the sleep timer screen, which closes. */
    private static void setTimerSeconds(int seconds) {
        ActivityController<SleeperActivity> controller = Robolectric.buildActivity(SleeperActivity.class).setup();
        // Moving only the p3 wheel sets a timer of that many seconds.
        drag(controller.get().findViewById(R.id.p3), seconds);
        controller.get().findViewById(R.id.btnSetCancel).performClick();
        controller.pause().stop().destroy();
    }

    private void assertTheAppEnded() {
        // Ending the app means here: the finished flag is set, the process is killed,
        // RadiophonyService is stopped and no notification is left.
        assertTrue(SleepCounter.timer_finished);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(RadiophonyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void whenTheCountdownEndsTheHomeScreenEndsTheApp() {
        // Another screen, such as settings, is in front of the home screen.
        Robolectric.buildActivity(HomeActivity.class).setup().pause();
        // A 2 s timer. Idling 3 s passes its end, and home exits with status 0.
        setTimerSeconds(2);

        assertEquals(0, exitStatusOf(() -> ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)));
        assertTheAppEnded();
    }

    @Test
    public void whenTheCountdownEndsThePlayerScreenEndsTheApp() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        setTimerSeconds(1);

        // A 1 s timer. The player screen ends the app and also finishes itself.
        assertEquals(0, exitStatusOf(() -> ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)));
        assertTheAppEnded();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aChangedTimeRestartsTheCountdownOnceAndItStillEnds() {
        // The counter is given the app as its static context before it runs.
        SleepCounter.context = app;
        // 2000 ms in total with 500 ms ticks. timeChanged marks the time as changed, so the
        // countdown is expected to restart once and still end.
        SleepCounter counter = new SleepCounter(2000, 500);
        counter.timeChanged = true;

        // Task by task, so that a countdown that restarts at every tick fails rather than hangs.
        for (int task = 0; task < 100 && !SleepCounter.timer_finished; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(SleepCounter.timer_finished);
    }

    @Test
    public void theFavouritesScreenHearsTheEndOnceAndNotAfterItCloses() {
        MyPreference.getInstance(app).setCount(1);
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        // If each resume added a receiver, the one broadcast below would log "finish!" more than
        // once.
        favourites.pause().resume().pause().resume();
        Intent end = new Intent(HomeActivity.MESSAGE_TIMER);

        LocalBroadcastManager.getInstance(app).sendBroadcast(end);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("finish!").size());

        // After destroy the screen no longer hears the message, so the count stays at 1.
        favourites.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(end);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("finish!").size());
    }
}
