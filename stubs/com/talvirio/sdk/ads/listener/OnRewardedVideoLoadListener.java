// Stand-in for the mediation SDK's rewarded video load callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.ads.entity.RewardedVideoAd;

public interface OnRewardedVideoLoadListener {

    void onLoadSuccess(RewardedVideoAd ad);

    void onLoadFailed(int code, String message);
}
