// Stand-in for Pangle's interstitial ad (an ad network, not rebuilt): shown over the activity until closed.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGInterstitialAd extends PAGAd<PAGInterstitialAdInteractionListener> {

    PAGInterstitialAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        load(slotId, PAGInterstitialAd::new, listener);
    }

    public void show(Activity activity) {
        showFullScreen(activity);
    }
}
