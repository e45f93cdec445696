// Stand-in for Pangle's rewarded ad (an ad network, not rebuilt): shown over the activity until closed;
// closing it after it showed earns the reward.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGRewardedAd extends PAGAd<PAGRewardedAdInteractionListener> {

    PAGRewardedAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(slotId, PAGRewardedAd::new, listener);
    }

    public void show(Activity activity) {
        showFullScreen(activity);
    }

    @Override
    protected void onClose() {
        listener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
        super.onClose();
    }
}
