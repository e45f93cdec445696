/*
 * Callbacks through which a full-screen ad reports loading, display, clicks, completion, closing
 * and errors.
 */
package san.fullscreen;

public interface FullScreenAdListener {

    void onAdLoaded();

    void onAdClicked();

    void onAdClosed();

    void onAdShown();

    void onAdLoadError(com.brivatix.ads.AdError adError);

    void onAdCompleted();

    void onAdShowError(com.brivatix.ads.AdError adError);
}
