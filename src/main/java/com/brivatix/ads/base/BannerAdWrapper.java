/*
 * Banner wrapper that reads the size and view from an IBannerAd and treats handing out a non-null
 * view as the impression.
 */
package com.brivatix.ads.base;

import android.view.View;

import com.brivatix.ads.AdInfo;
import com.brivatix.ads.AdSize;

public class BannerAdWrapper extends AdWrapper {

    public BannerAdWrapper(AdInfo adInfo, SANBaseAd sanBaseAd) {
        super(adInfo, sanBaseAd);
    }

    public AdSize getAdSize() {
        return sanAd instanceof IBannerAd ? ((IBannerAd) sanAd).getAdSize() : null;
    }

    public View getAdView() {
        View adView = sanAd instanceof IBannerAd ? ((IBannerAd) sanAd).getAdView() : null;
        if (adView != null) {
            onImpression();
        }
        // Marked consumed even when no view is returned, so isValid is false after any call.
        consumed = true;
        return adView;
    }
}
