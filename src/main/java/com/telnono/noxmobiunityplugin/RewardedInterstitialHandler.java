/*
 * Keeps the rewarded-interstitial listener the game hands in through setListener, replacing any
 * earlier one.
 */
package com.telnono.noxmobiunityplugin;

public class RewardedInterstitialHandler {

    private NoxRewardedInterstitialAdListener listener;

    public void setListener(NoxRewardedInterstitialAdListener listener) {
        this.listener = listener;
    }
}
