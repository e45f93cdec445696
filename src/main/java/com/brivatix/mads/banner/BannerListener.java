package com.brivatix.mads.banner;

import android.view.View;

/**
 * Load, impression and click callbacks that receive the banner view itself.
 */
public interface BannerListener {
    void onAdLoaded(View bannerView);

    void onAdError(com.brivatix.ads.AdError error);

    void onAdImpression();

    void onAdClicked();
}
