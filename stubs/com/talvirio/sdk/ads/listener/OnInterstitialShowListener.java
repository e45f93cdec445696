// Stand-in for the mediation SDK's interstitial show callbacks to the mediation core (an ad service, not rebuilt).
package com.talvirio.sdk.ads.listener;

public interface OnInterstitialShowListener {

    void onInterstitialImpression();

    void onInterstitialClick();

    void onInterstitialClose();

    void onInterstitialError(int code, String message);
}
