// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): just what the app calls.
// It never fills, so an interstitial shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean show() {
        return false;
    }
}
