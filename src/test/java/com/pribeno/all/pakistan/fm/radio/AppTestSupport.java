package com.pribeno.all.pakistan.fm.radio;

import com.pribeno.all.pakistan.fm.radio.Constants.Constant;

import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import stationfeed.StationFeedServer;

/**
 * What the tests share: the feed replacement on this machine with the app pointed at it, a wait
 * for work that other threads post back to the main looper, and a way to see the app end itself.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the feed replacement on a free port and points Constant's URLs at it. */
    public static StationFeedServer startFeed() throws Exception {
        StationFeedServer feed = new StationFeedServer(0);
        Constant.API_URL = feed.url("stations.xml");
        Constant.IMAGE_URL = feed.url("register");
        return feed;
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
