// Stand-in for Pangle's load callbacks, shared by its formats (an ad network, not rebuilt).
package com.bytedance.sdk.openadsdk.api;

public interface PAGLoadListener<A> {

    void onAdLoaded(A ad);

    void onError(int code, String message);
}
