// Stand-in for Pangle's native load callbacks (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGNativeAdLoadListener extends PAGLoadListener<PAGNativeAd> {
}
