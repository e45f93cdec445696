// Stand-in for Pangle's native request (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeRequest {
}
