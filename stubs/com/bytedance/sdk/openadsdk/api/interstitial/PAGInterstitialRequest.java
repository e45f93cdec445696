// Stand-in for Pangle's interstitial request (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {
}
