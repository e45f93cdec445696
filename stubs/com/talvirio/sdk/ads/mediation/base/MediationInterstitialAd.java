// Stand-in for the mediation SDK's interstitial adapter interface (an ad service, not rebuilt).
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;

public interface MediationInterstitialAd {

    void loadInterstitialAd(Context context, String placementId, String networkSlotId, String adId,
                            AdUnitEntity adUnitEntity, OnInterstitialLoadListener loadListener);

    void showInterstitialAd(Context context, InterstitialAd ad, OnInterstitialShowListener listener);

    boolean isInterstitialAvailable(String adId);
}
