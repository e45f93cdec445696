// Stand-in for the mediation SDK's app-open show callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.openads.listener;

public interface OnAppOpenAdsShowListener {

    void onAppOpenAdsImpression();

    void onAppOpenAdsClick();

    void onAppOpenAdsClose();

    void onAppOpenAdsError(int code, String message);
}
