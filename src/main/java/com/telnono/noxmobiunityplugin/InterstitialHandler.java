/*
 * Keeps the interstitial listener the game hands in through setListener.
 */
package com.telnono.noxmobiunityplugin;

public class InterstitialHandler {

    private NoxInterstitialListener listener;

    public void setListener(NoxInterstitialListener listener) {
        this.listener = listener;
    }
}
