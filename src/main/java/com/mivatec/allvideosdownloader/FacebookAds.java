/*
 * Creates ads from the ad ids held in string resources. The banner is added to the given container
 * before it loads, and the interstitial is shown as soon as its onAdLoaded callback fires.
 */
package com.mivatec.allvideosdownloader;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Loads the banner and interstitial ads of the app's screens.
 */
public class FacebookAds {

    public void loadBannerAd(Activity activity, LinearLayout bannerContainer) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.loadAd();
    }

    public void loadInterstitialAd(Context context) {
        // Each call builds and loads a new interstitial. The listener shows it the moment loading
        // completes, with no further check.
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd();
    }
}
