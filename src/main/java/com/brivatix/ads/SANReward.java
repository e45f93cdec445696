package com.brivatix.ads;

import android.content.Context;

import java.util.Map;

/**
 * Rewarded variant of FullScreenAd; only the reported ad format differs.
 */
public class SANReward extends FullScreenAd {
    public SANReward(Context context, String str) {
        super(context, str);
    }

    public SANReward(Context context, String str, Map<String, String> map) {
        super(context, str, map);
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.REWARDED_AD;
    }
}
