package com.brivatix.mads.webview;

import android.content.Context;

import com.brivatix.bridge.BridgeManager;

public class WebViewFactory {

    /**
     * Returns the bridge's controller when allowed and available, otherwise a default one.
     *
     * @param context       Context object
     */
    public static BaseWebAdView create(Context context, boolean useWebView) {
        // The bridge provider is called even when useWebView is false. A false flag or a null
        // result falls back to WebViewAdView.
        BaseWebAdView bridgeAdView = BridgeManager.createWebFormat(context);
        if (useWebView && bridgeAdView != null) {
            return bridgeAdView;
        }
        return new WebViewAdView(context);
    }
}
