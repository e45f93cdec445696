package com.brivatix.mads.interstitial;

import android.content.Context;

import com.brivatix.ads.AdFormat;
import com.brivatix.mads.rewarded.MadsRewardedAd;

/**
 * The Mads interstitial: loaded and shown as the rewarded ad is, without a reward.
 */
public class MadsInterstitialAd extends MadsRewardedAd {

    public MadsInterstitialAd(Context context, String spotId) {
        super(context, spotId);
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.INTERSTITIAL;
    }
}
