package com.brivatix.mads.banner;

import android.view.View;

import com.brivatix.ads.AdError;

/**
 * Load, impression and click callbacks that receive the banner view itself.
 */
public interface BannerListener {
    void onAdLoaded(View bannerView);

    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();
}
