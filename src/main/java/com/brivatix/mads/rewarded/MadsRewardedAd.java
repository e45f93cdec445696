/*
 * Drives a rewarded ad for one spot by wrapping a RewardedLoader that is created the first time it
 * is needed. innerLoad attaches a listener that turns loader events into this ad's load callbacks
 * and ad-action notifications, then starts loading. show, isAdReady, getAdData and destroy all
 * delegate to that same loader. Before the first innerLoad the loader is null, so the ad reports
 * that it is not ready and has no data.
 */
package com.brivatix.mads.rewarded;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.base.FullScreenAdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.base.IFullScreenAd;
import com.brivatix.mads.base.BaseMadsAd;
import com.brivatix.mads.base.AdLoader;

import java.util.Collections;

import san.ad.AdData;
import san.fullscreen.FullScreenAdListener;
import san.log.Logger;

public class MadsRewardedAd extends BaseMadsAd implements IFullScreenAd {
    private static final String TAG = "Mads.RewardedAd";
    /**
     * Created on the first innerLoad and kept for later loads; every method that delegates to it
     * checks it for null first.
     */
    private RewardedLoader mRewardedLoader;

    public MadsRewardedAd(Context context, String spotId) {
        super(context, spotId, null);
    }

    @Override
    public void destroy() {
        AdLoader rewardedLoader = mRewardedLoader;
        if (rewardedLoader != null) {
            rewardedLoader.destroy();
        }
    }

    @Override
    public AdData getAdData() {
        AdLoader rewardedLoader = mRewardedLoader;
        return rewardedLoader != null ? rewardedLoader.getAdData() : null;
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.REWARDED_AD;
    }

    @Override
    public void innerLoad() {
        super.innerLoad();
        // The loader is reused across repeated loads, but the listener below is set again on each
        // load and replaces the earlier one.
        if (mRewardedLoader == null) {
            mRewardedLoader = new RewardedLoader(mContext, getAdInfo());
        }
        mRewardedLoader.setListener(new FullScreenAdListener() {
            @Override
            public void onAdLoaded() {
                Logger.i(TAG, "#onRewardedVideoAdLoaded");
                // The outer callback receives a wrapper that pairs the ad info with this ad, not
                // the raw loaded data.
                MadsRewardedAd.this.onAdLoaded(new FullScreenAdWrapper(getAdInfo(), MadsRewardedAd.this));
            }

            @Override
            public void onAdShowError(AdError adError) {
                Logger.i(TAG, "#onRewardedVideoAdShowError:" + adError.getErrorMessage());
                // The error travels as the single entry of an immutable map under the key
                // "adError".
                notifyAdAction(IAdListener.AdAction.AD_ACTION_IMPRESSION_ERROR,
                        Collections.<String, Object>singletonMap("adError", adError));
            }

            @Override
            public void onAdShown() {
                Logger.i(TAG, "#onRewardedVideoAdShown");
                notifyAdAction(IAdListener.AdAction.AD_ACTION_IMPRESSION);
            }

            @Override
            public void onAdLoadError(AdError adError) {
                Logger.i(TAG, "#onRewardedVideoAdFailed ,error:" + adError.getErrorMessage());

                MadsRewardedAd.this.onAdLoadError(adError);
            }

            @Override
            public void onAdClicked() {
                Logger.i(TAG, "#onRewardedVideoAdClicked");
                notifyAdAction(IAdListener.AdAction.AD_ACTION_CLICKED);
            }

            @Override
            public void onAdClosed() {
                Logger.i(TAG, "#onRewardedVideoAdClose");
                notifyAdAction(IAdListener.AdAction.AD_ACTION_CLOSED);
            }

            @Override
            public void onAdCompleted() {
                Logger.i(TAG, "#onUserEarnedReward");
                // The loader's completion event is forwarded as the complete action and logged as
                // the user earning the reward.
                notifyAdAction(IAdListener.AdAction.AD_ACTION_COMPLETE);
            }
        });
        // The listener is attached before load so that events raised during loading reach it.
        mRewardedLoader.load();
        Logger.i(TAG, "#innerLoad()");
    }

    @Override
    public boolean isAdReady() {
        return mRewardedLoader != null && mRewardedLoader.isReady();
    }

    @Override
    public void show() {
        Logger.i(TAG, "#show() isAdReady = " + isAdReady() + ", mSpotId = " + mSpotId);
        // When the ad is not ready, the call does nothing beyond the log line above.
        if (isAdReady()) {
            mRewardedLoader.show();
        }
    }
}
