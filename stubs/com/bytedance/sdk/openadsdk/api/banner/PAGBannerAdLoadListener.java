// Stand-in for Pangle's banner load callbacks (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGBannerAdLoadListener extends PAGLoadListener<PAGBannerAd> {
}
