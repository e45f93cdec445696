/*
 * Hands out one process-wide WebView through a lazily created singleton: getInstance builds the
 * holder once, and getWebView builds the view on its first call and returns that same view on
 * every later call.
 */
package com.brivatix.mads.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import san.util.WebViewUtils;

public class SharedWebView {

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SharedWebView instance;

    private WebView webView;

    private SharedWebView() {
    }

    public static SharedWebView getInstance() {
        if (instance == null) {
            synchronized (SharedWebView.class) {
                if (instance == null) {
                    instance = new SharedWebView();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call's context builds the view, and later contexts are ignored. Every call
     * stops any page still loading before returning the view.
     */
    public WebView getWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Remove interfaces that expose the WebView to injected scripts
                try {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception ignore) {
                }
            }
            // Runs once, right after the view is built.
            WebViewUtils.onWebViewCreated(context);
        }
        webView.stopLoading();
        return webView;
    }
}
