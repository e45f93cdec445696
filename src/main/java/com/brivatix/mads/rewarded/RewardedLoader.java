/*
 * Loads a full-screen ad through AdLoader and shows it in FullScreenAdActivity with the AdInfo's
 * format and the same listener. mShown makes isReady false once show has run, and the next
 * successful load clears it.
 */
package com.brivatix.mads.rewarded;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;
import com.brivatix.mads.base.AdLoader;

import san.fullscreen.FullScreenAdActivity;
import san.fullscreen.FullScreenAdListener;

/**
 * Loads a full-screen ad and shows it, once, in the SDK's full-screen activity.
 */
public class RewardedLoader extends AdLoader {
    private FullScreenAdListener mListener;
    private boolean mShown;

    public RewardedLoader(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    public void setListener(FullScreenAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded() {
        // Each new ad starts unshown, so a reload after show makes the loader ready again.
        mShown = false;
        if (mListener != null) {
            mListener.onAdLoaded();
        }
    }

    @Override
    public void onAdLoadError(AdError adError) {
        if (mListener != null) {
            mListener.onAdLoadError(adError);
        }
    }

    public boolean isReady() {
        // Needs a loaded ad that has not been shown and is not expired.
        return mAdData != null && !mShown && !isExpired();
    }

    public void show() {
        // Set before the activity starts, so isReady turns false at once.
        mShown = true;
        FullScreenAdActivity.show(mContext, mAdData, mAdInfo.getAdFormat(), mListener);
    }
}
