/*
 * Specializes the shared ad loader for native ads and relays its load outcome to one optional
 * listener. The base loader calls onAdLoaded or onAdLoadError, and this class turns each into a
 * listener call that carries either the loaded data or an error.
 */
package com.brivatix.mads.nativead;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;
import com.brivatix.mads.base.AdLoader;

import san.ad.AdDataUtils;
import san.log.Logger;

public class NativeLoader extends AdLoader {
    /**
     * Set through setListener; while it is null, load results are only logged and then dropped.
     */
    private NativeAdLoadListener mListener;

    public NativeLoader(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    public boolean isNativeAd() {
        return true;
    }

    public void setListener(NativeAdLoadListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded() {
        Logger.d("Mads.NativeLoader", "#onAdLoaded");
        // Loaded data of a type this loader cannot handle is reported as a load failure.
        if (AdDataUtils.isUnsupportedType(mAdData) && mListener != null) {
            mListener.onAdLoadFailed(AdError.UN_SUPPORT_TYPE_ERROR);
        } else if (mListener != null) {
            mListener.onAdLoaded(mAdData);
        }
    }

    @Override
    public void onAdLoadError(AdError adError) {
        Logger.d("Mads.NativeLoader", "#onAdLoadError:" + adError.getErrorMessage());
        if (mListener != null) {
            mListener.onAdLoadFailed(adError);
        }
    }
}
