// Stand-in for the mediation SDK's banner load callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.BannerAd;

public interface OnBannerAdListener {

    void onAdLoaded(BannerAd ad);

    void onAdError(int code, String message);
}
