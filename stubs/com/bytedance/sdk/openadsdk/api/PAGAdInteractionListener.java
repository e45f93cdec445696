// Stand-in for Pangle's ad interaction callbacks, shared by its formats (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api;

public interface PAGAdInteractionListener {

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
