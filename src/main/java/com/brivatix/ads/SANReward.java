/*
 * Rewarded full-screen ad: all loading and showing comes from FullScreenAd, and the only thing
 * added here is reporting the REWARDED_AD format.
 */
package com.brivatix.ads;

import android.content.Context;

import java.util.Map;

public class SANReward extends FullScreenAd {
    public SANReward(Context context, String placementId) {
        super(context, placementId);
    }

    public SANReward(Context context, String placementId, Map<String, String> wrapperParams) {
        super(context, placementId, wrapperParams);
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.REWARDED_AD;
    }
}
