// Stand-in for the mediation SDK's app-open load callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.openads.listener;

import com.talvirio.sdk.ads.entity.AppOpenAd;

public interface OnAppOpenAdsLoadListener {

    void onAppOpenAdsLoadSuccess(AppOpenAd ad);

    void onAppOpenAdsLoadFailed(int code, String message);
}
