package com.brivatix.mads.banner;

import android.view.View;

/**
 * Load and impression callbacks that receive the banner view itself.
 */
public interface BannerListener {
    void onAdLoaded(View bannerView);

    void onAdError(com.brivatix.ads.AdError error);

    void onAdImpression();
}
