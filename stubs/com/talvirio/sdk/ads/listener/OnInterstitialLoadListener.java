// Stand-in for the mediation SDK's interstitial load callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.InterstitialAd;

public interface OnInterstitialLoadListener {

    void onInterstitialLoadSuccess(InterstitialAd ad);

    void onInterstitialLoadFailed(int code, String message);
}
