// Stand-in for the mediation SDK's banner size (an ad service, not rebuilt).
package com.talvirio.sdk.export.entity;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
