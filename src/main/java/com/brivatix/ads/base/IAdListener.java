package com.brivatix.ads.base;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;

/**
 * Listener types of the ad loaders and ads.
 */
public interface IAdListener {

    enum AdAction {
        AD_ACTION_IMPRESSION,
        AD_ACTION_IMPRESSION_ERROR,
        AD_ACTION_CLICKED,
        AD_ACTION_COMPLETE,
        AD_ACTION_CLOSED
    }

    /**
     * The app's callbacks for a shown ad.
     */
    interface AdActionListener {
        void onAdImpressionError(AdError error);

        void onAdImpression();

        void onAdClicked();

        void onAdCompleted();

        void onAdClosed(boolean hasRewarded);
    }

    /**
     * The app's callbacks for a load.
     */
    interface AdLoadListener {
        void onAdLoaded(AdWrapper adWrapper);

        void onAdLoadError(AdError adError);
    }

    /**
     * Load callbacks inside the SDK. The per-item forms pass the result on to the plain forms.
     */
    abstract class AdLoadInnerListener {
        public abstract void onAdLoaded(AdWrapper adWrapper);

        public abstract void onAdLoadError(AdError adError);

        public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper) {
            onAdLoaded(adWrapper);
        }

        public void onAdLoadError(AdInfo adInfo, AdError adError) {
            onAdLoadError(adError);
        }
    }
}
