/*
 * Keeps the video listener the game hands in through setListener.
 */
package com.telnono.noxmobiunityplugin;

public class VideoHandler {

    private NoxVideoAdListener listener;

    public void setListener(NoxVideoAdListener listener) {
        this.listener = listener;
    }
}
