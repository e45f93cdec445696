package com.brivatix.ads.core;

import android.content.Context;

/**
 * Loads a placement's items on their own networks, in the strategy's order (the default mode).
 */
public class AdNetworkModeLoaderManager extends BaseAdLoaderManager {

    public AdNetworkModeLoaderManager(Context context, String placementId) {
        super(context, placementId);
    }
}
