package com.pribeno.all.pakistan.fm.radio;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.SleeperActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Utility.AdPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.ListPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.MyPreference;
import com.pribeno.all.pakistan.fm.radio.Utility.SleepCounter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stationfeed.StationFeedServer;

/**
 * What the tests share: the feed replacement on this machine with the app pointed at it, a wait
 * for work that other threads post back to the main looper, and a way to see the app end itself.
 */
public abstract class AppTestSupport {

    protected StationFeedServer feed;
    protected Application app;

    /**
     * The app keeps its state in statics, which outlive one test in Robolectric's class loader:
     * this sets them as a new process has them, then starts the feed replacement on a free port
     * and points Constant's URLs at it.
     */
    @Before
    public void startApp() throws Exception {
        String[][] singletons = {{"instance", MyPreference.class.getName()}, {"instance", ListPreference.class.getName()},
                {"instance", AdPreference.class.getName()}, {"mInstance", LocalBroadcastManager.class.getName()}};
        for (String[] singleton : singletons) {
            Field instance = Class.forName(singleton[1]).getDeclaredField(singleton[0]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Constant.IS_PLAYING = false;
        Constant.HOME_PRESSED = false;
        Constant.is_registered = false;
        Constant.playPause = null;
        PlayerActivity.playPauseRegistered = false;
        if (SleeperActivity.mSleepCounter != null) {
            SleeperActivity.mSleepCounter.cancel();
            SleeperActivity.mSleepCounter = null;
        }
        SleepCounter.counterIsLaunched = false;
        SleepCounter.timer_finished = false;
        feed = new StationFeedServer(0);
        Constant.API_URL = feed.url("stations.xml");
        Constant.IMAGE_URL = feed.url("register");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Lays the list out and returns the station names of its rows. */
    public static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_station_name)).getText().toString());
        }
        return names;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Thrown in place of System.exit, which would end the test JVM. */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action and returns the status it passed to System.exit, which it must call. */
    @SuppressWarnings("removal")
    public static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
        throw new AssertionError("System.exit was not called");
    }
}
