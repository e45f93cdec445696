/*
 * Loads a banner ad. AdLoader fetches the ad data, then onAdLoaded posts render to the main
 * looper. There BannerFactory picks the banner implementation from the ad's format id and loads it
 * into a new MadsBannerView. The banner's callbacks are forwarded to the BannerEventListener with
 * that view. mBannerView is set only when the banner reports it has loaded, and destroy releases
 * the banner.
 */
package com.brivatix.mads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.AdSize;
import com.brivatix.mads.base.AdLoader;

import san.banner.AbsBaseBanner;
import san.banner.BannerFactory;

/**
 * Loads a banner ad and, on the main thread, renders it into a new MadsBannerView with the
 * banner its format id names.
 */
public class BannerLoader extends AdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize = AdSize.BANNER;
    private MadsBannerView.BannerEventListener mListener;
    private MadsBannerView mBannerView;
    private AbsBaseBanner mBanner;

    public BannerLoader(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setListener(MadsBannerView.BannerEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onAdLoaded() {
        // render creates a view, so it is posted to the main looper whatever thread AdLoader calls
        // onAdLoaded from.
        mHandler.post(this::render);
    }

    private void render() {
        final MadsBannerView bannerView = new MadsBannerView(mContext);
        mBanner = BannerFactory.getInstance().createBanner(mAdData.getFormatId());
        // A format id the factory cannot map yields null and is reported as UN_SUPPORT_TYPE_ERROR.
        if (mBanner == null) {
            onAdLoadError(AdError.UN_SUPPORT_TYPE_ERROR);
            return;
        }
        // The same listener instance is also stored in the view's mBannerListener field.
        mBanner.loadBanner(mContext, mAdSize, bannerView, mAdData, bannerView.mBannerListener = new BannerListener() {
            @Override
            public void onAdLoaded(View view) {
                // Only here does the loader keep the view, so a banner that fails before loading
                // never sets mBannerView.
                mBannerView = bannerView;
                if (mListener != null) {
                    mListener.onBannerLoaded(bannerView);
                }
            }

            @Override
            public void onAdError(AdError error) {
                onAdLoadError(error);
            }

            @Override
            public void onAdImpression() {
                if (mListener != null) {
                    mListener.onImpression(bannerView);
                }
            }

            @Override
            public void onAdClicked() {
                if (mListener != null) {
                    mListener.onBannerClicked(bannerView);
                }
            }
        });
    }

    @Override
    public void onAdLoadError(AdError adError) {
        if (mListener != null) {
            // For a failure before the banner loaded, mBannerView is still null, so the listener
            // can receive a null view here.
            mListener.onBannerFailed(mBannerView, adError);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mBanner != null) {
            mBanner.release();
        }
        // Drops the view reference after the banner is released; mBanner itself is left assigned.
        mBannerView = null;
    }
}
