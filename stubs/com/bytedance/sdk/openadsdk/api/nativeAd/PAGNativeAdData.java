// Stand-in for Pangle's native ad content (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.graphics.drawable.Drawable;

/**
 * Holds a native ad's title, button text and icon, fixed at construction.
 */
public class PAGNativeAdData {

    private final String title;
    private final String buttonText;
    private final Drawable icon;

    PAGNativeAdData(String title, String buttonText, Drawable icon) {
        this.title = title;
        this.buttonText = buttonText;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Drawable getIcon() {
        return icon;
    }
}
