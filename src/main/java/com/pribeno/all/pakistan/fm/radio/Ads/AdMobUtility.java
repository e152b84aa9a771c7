/*
 * Static helpers for AdMob: a plain ad request, and a banner listener that hides its AdView when
 * the ad fails to load.
 */
package com.pribeno.all.pakistan.fm.radio.Ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public final class AdMobUtility {

    private AdMobUtility() {
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdListener createAdListener(AdView adView) {
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // GONE also drops the banner from layout, so it takes no space.
                adView.setVisibility(View.GONE);
            }
        };
    }
}
