/*
 * Keeps the reward-video listener the game hands in through setListener.
 */
package com.telnono.noxmobiunityplugin;

public class RewardVideoHandler {

    private NoxRewardVideoAdListener listener;

    public void setListener(NoxRewardVideoAdListener listener) {
        this.listener = listener;
    }
}
