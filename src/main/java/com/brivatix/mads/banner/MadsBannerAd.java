/*
 * Wraps a banner loader as a banner ad of the base ad type. innerLoad picks the size, reuses or
 * creates the loader, attaches a listener and starts the load. The loader's callbacks store the
 * delivered view, then report success, clicks, impressions and failures through the base class.
 * Readiness depends on both the held view and the loader's expiry, and onDestroy clears the view
 * and tears the loader down.
 */
package com.brivatix.mads.banner;

import android.content.Context;
import android.view.View;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.base.BannerAdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.base.IBannerAd;
import com.brivatix.mads.base.BaseMadsAd;

import san.ad.AdData;
import san.log.Logger;

public class MadsBannerAd extends BaseMadsAd implements IBannerAd {
    private static final String TAG = "Mads.BannerAd";

    private AdSize mAdSize = AdSize.BANNER;
    protected BannerLoader mBannerLoader;
    private MadsBannerView mAdView;

    public MadsBannerAd(Context context, String placementId) {
        super(context, placementId, null);
    }

    @Override
    public AdData getAdData() {
        return mBannerLoader == null ? null : mBannerLoader.getAdData();
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    @Override
    public AdSize getAdSize() {
        return mAdSize;
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void innerLoad() {
        super.innerLoad();

        // A size carried by the ad info overrides one given through setAdSize; without it the
        // current size, BANNER by default, is used.
        if (getAdInfo().getAdSize() != null) {
            setAdSize(getAdInfo().getAdSize());
        }

        // The loader is created only on the first load and reused afterwards, but its size and
        // listener are set again on every call.
        if (mBannerLoader == null) {
            mBannerLoader = new BannerLoader(mContext, getAdInfo());
        }
        // Size and listener must be set before load() so the request and its callbacks use them.
        mBannerLoader.setAdSize(mAdSize);
        mBannerLoader.setListener(new MadsBannerView.BannerEventListener() {
            @Override
            public void onBannerLoaded(MadsBannerView bannerView) {
                // The view is stored before onAdLoaded runs, so getAdView and isAdReady already
                // see it when the loaded wrapper is reported.
                mAdView = bannerView;
                onAdLoaded(new BannerAdWrapper(getAdInfo(), MadsBannerAd.this));
                Logger.debug(TAG, "#onBannerLoaded, pid = " + getPlacementId());
            }

            @Override
            public void onBannerClicked(MadsBannerView bannerView) {
                notifyAdAction(IAdListener.AdAction.AD_ACTION_CLICKED);
                Logger.debug(TAG, "#onBannerClicked, pid = " + getPlacementId());
            }

            @Override
            public void onImpression(MadsBannerView bannerView) {
                notifyAdAction(IAdListener.AdAction.AD_ACTION_IMPRESSION);
                Logger.debug(TAG, "#onImpression, pid = " + getPlacementId());
            }

            @Override
            public void onBannerFailed(MadsBannerView bannerView, AdError error) {
                // A failed load leaves any previously stored view in place.
                onAdLoadError(error);
                Logger.debug(TAG, "#onBannerFailed, pid = " + getPlacementId());
            }
        });
        mBannerLoader.load();
        Logger.info(TAG, "#innerLoad() size = " + mAdSize.getWidth() + ":" + mAdSize.getHeight());
    }

    @Override
    public boolean isAdReady() {
        // An expired load reports not ready even when a view is held. Before the first load
        // there is no loader and no view.
        if (mBannerLoader != null && mBannerLoader.isExpired()) {
            Logger.warn(TAG, "This Ad is Expired.");
            return false;
        }
        return mAdView != null;
    }

    /**
     * After this, isAdReady returns false until a later load delivers a new view.
     */
    public void onDestroy() {
        mAdView = null;
        if (mBannerLoader != null) {
            mBannerLoader.destroy();
        }
    }

    /**
     * Only takes effect on the next innerLoad, and only when the ad info carries no size of its
     * own.
     */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }
}
