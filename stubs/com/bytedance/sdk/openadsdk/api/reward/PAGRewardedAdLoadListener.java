// Stand-in for Pangle's rewarded load callbacks (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGRewardedAdLoadListener extends PAGLoadListener<PAGRewardedAd> {
}
