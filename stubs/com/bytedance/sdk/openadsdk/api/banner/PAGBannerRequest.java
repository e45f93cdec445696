// Stand-in for Pangle's banner request (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {

    private final PAGBannerSize adSize;

    public PAGBannerRequest(PAGBannerSize adSize) {
        this.adSize = adSize;
    }

    public PAGBannerSize getAdSize() {
        return adSize;
    }
}
