// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): just what the app calls.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);
}
