/*
 * Native ad backed by a single NativeLoader, created on the first innerLoad and reused on later
 * ones. Each load installs a fresh listener that either wraps the loaded ad in an AdWrapper
 * holding this ad, or passes the error to onAdLoadError.
 */
package com.brivatix.mads.nativead;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.mads.base.BaseMadsAd;

import san.ad.AdData;

/**
 * The Mads native ad: its loaded AdData is drawn by the app.
 */
public class MadsNativeAd extends BaseMadsAd {
    private NativeLoader mNativeLoader;

    public MadsNativeAd(Context context, String spotId) {
        super(context, spotId, null);
    }

    @Override
    public AdData getAdData() {
        // Null until innerLoad has created the loader, and null again while that loader has no ad.
        return mNativeLoader == null ? null : mNativeLoader.getAdData();
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.NATIVE;
    }

    @Override
    public void innerLoad() {
        super.innerLoad();
        // The loader is reused, so a reload replaces its listener and its ad rather than making a
        // second loader.
        if (mNativeLoader == null) {
            mNativeLoader = new NativeLoader(mContext, getAdInfo());
        }
        mNativeLoader.setListener(new NativeAdLoadListener() {
            @Override
            public void onAdLoaded(AdData adData) {
                MadsNativeAd.this.onAdLoaded(new AdWrapper(getAdInfo(), MadsNativeAd.this));
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                onAdLoadError(adError);
            }
        });
        mNativeLoader.load();
    }

    @Override
    public boolean isAdReady() {
        // A non-null getAdData implies the loader exists, so the expiry check never runs on a null
        // loader.
        return getAdData() != null && !mNativeLoader.isExpired();
    }

    @Override
    protected void destroy() {
        if (mNativeLoader != null) {
            mNativeLoader.destroy();
        }
    }
}
