/*
 * Loads an AdMob interstitial on each setupAd call and shows it only on every tenth successful
 * load, counted across all instances. The load callback stores the ad, then checkAd tests and
 * increments the shared counter, so failed loads never advance it.
 */
package com.pribeno.all.pakistan.fm.radio.Ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialHelper {

    /**
     * Static, so every helper shares it; starting at 1 means loads 1 to 9 show nothing and the
     * tenth, twentieth and so on show the ad.
     */
    private static int sInterstitialCounter = 1;

    private InterstitialAd mInterstitialAd;

    public void setupAd(Context context) {
        loadAd(context);
    }

    private void loadAd(final Context context) {
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000",
                AdMobUtility.createAdRequest(),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        mInterstitialAd = interstitialAd;

                        // Add count for events and check counter for show interstitial ad.
                        checkAd(context);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    private void checkAd(Context context) {
        // Show an interstitial on every tenth event.
        if (sInterstitialCounter % 10 == 0) {
            showAd(context);
        }
        sInterstitialCounter++;
    }

    private void showAd(Context context) {
        if (mInterstitialAd != null) {
            // The context passed to setupAd must be an Activity or this cast throws.
            mInterstitialAd.show((Activity) context);
        }
    }
}
