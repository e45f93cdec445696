package com.telnono.noxmobiunityplugin;

/**
 * One banner of the game, implemented on the C# side: where it goes and what it hears.
 */
public interface NoxAdBannerListener {

    String getBannerID();

    /** Absolute position in pixels from the top left of the screen. */
    int getPoX();

    int getPoY();

    /** An android.view.Gravity value, such as Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL. */
    int getFixedPos();

    /** Pixels added to the fixed position, right and down. */
    int getOffsetX();

    int getOffsetY();

    void onAdLoaded();

    void onAdImpression();

    void onAdClick();

    void onAdError(int code, String message);
}
