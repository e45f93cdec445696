// Stand-in for Pangle's app-open ad (an ad network, not rebuilt): shown over the activity until closed.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGAppOpenAd extends PAGAd<PAGAppOpenAdInteractionListener> {

    PAGAppOpenAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        load(slotId, PAGAppOpenAd::new, listener);
    }

    public void show(Activity activity) {
        showFullScreen(activity);
    }
}
