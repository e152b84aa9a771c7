/*
 * Covers side work the home screen does at start. With Play Services installed, push token
 * registration runs through RegistrationIntentService; without it, a dialog shows and no service
 * starts. Home and recent-apps presses are noted in Constant.HOME_PRESSED, and a test checks what
 * happens when no ad is served. Robolectric records the registration service start but does not
 * run it, so the test runs the recorded intent by hand, with Constant.IMAGE_URL pointed at the
 * test feed as the endpoint.
 */
package com.pribeno.all.pakistan.fm.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribeno.all.pakistan.fm.radio.Activities.HomeActivity;
import com.pribeno.all.pakistan.fm.radio.Activities.PlayerActivity;
import com.pribeno.all.pakistan.fm.radio.Constants.Constant;
import com.pribeno.all.pakistan.fm.radio.Notifications.QuickstartPreferences;
import com.pribeno.all.pakistan.fm.radio.Notifications.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PushHomeKeyAdsTest extends AppTestSupport {


    @Test
    public void withPlayServicesTheHomeScreenRegistersTheToken() throws Exception {
        // Installing a package under the Play Services name lets the home screen's availability
        // check pass.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        AtomicBoolean completed = new AtomicBoolean();
        // Listens for the local "registrationComplete" broadcast, which is expected once the token
        // has been stored.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("registrationComplete"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A post that fails leaves the token unsent, so that the next start tries again.
        Constant.IMAGE_URL = feed.url("missing");
        // Runs the recorded intent on a fresh service by hand.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertFalse(preferences.getBoolean("sentTokenToServer", false));
        assertNull(preferences.getString(QuickstartPreferences.REGISTRATION_ID, null));

        // A reachable endpoint this time; the feed records each token posted to it.
        Constant.IMAGE_URL = feed.url("register");
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        // The stored REGISTRATION_ID must equal the token the server received.
        waitFor(() -> feed.getRegistrations().size() == 1);
        String token = feed.getRegistrations().get(0);
        waitFor(() -> token.equals(preferences.getString(QuickstartPreferences.REGISTRATION_ID, null)));
        assertTrue(preferences.getBoolean("sentTokenToServer", false));
        assertTrue(completed.get());
    }

    @Test
    public void withoutPlayServicesNothingRegisters() {
        Robolectric.buildActivity(HomeActivity.class).setup();

        // Without the package, a dialog shows instead of registration starting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aHomePressOrLongPressIsNoted() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        String[] reasons = {"homekey", "recentapps", "dream"};
        // "homekey" and "recentapps" set the flag. Any other reason, "dream" here, leaves it
        // false.
        boolean[] noted = {true, true, false};
        for (int i = 0; i < reasons.length; i++) {
            // Reset before each broadcast, so a flag left true by the previous reason cannot pass
            // the check.
            Constant.HOME_PRESSED = false;
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reasons[i]));
            ShadowLooper.idleMainLooper();
            assertEquals(reasons[i], noted[i], Constant.HOME_PRESSED);
        }
    }

    @Test
    public void theBannerNeverFillsAndAStationTapTakesTheNoAdWay() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // "No fill." comes from the banner's failure callback, and the ad container stays empty.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("onAdFailedToLoad: No fill.")));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adView)).getChildCount());

        // The interstitial never loads, so each of ten taps, the ad's turn among them, opens the player.
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        shownNames(list);
        // Ten taps cycle through the four rows as 0, 1, 2, 3, 0 and on, and each one must open the
        // player directly.
        for (int tap = 0; tap < 10; tap++) {
            list.getChildAt(tap % 4).performClick();
            assertEquals(PlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
