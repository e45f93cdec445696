package com.brivatix.mads.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView an ad page runs in, with scripts on.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
