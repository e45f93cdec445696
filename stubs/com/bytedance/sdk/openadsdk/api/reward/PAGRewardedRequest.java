// Stand-in for Pangle's rewarded request (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
