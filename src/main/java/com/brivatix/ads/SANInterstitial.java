package com.brivatix.ads;

import android.content.Context;

import java.util.Map;

/**
 * <p>
 * <b>This is interstitial ad loader</b>
 */
public class SANInterstitial extends FullScreenAd {
    /**
     * Create an interstitial ad for loading.
     */
    public SANInterstitial(Context context, String placementId) {
        // Uses no wrapper params.
        super(context, placementId);
    }

    public SANInterstitial(Context context, String placementId, Map<String, String> wrapperParams) {
        super(context, placementId, wrapperParams);
    }

    @Override
    public AdFormat getAdFormat() {
        // Every instance reports INTERSTITIAL, whatever its placement id.
        return AdFormat.INTERSTITIAL;
    }
}
