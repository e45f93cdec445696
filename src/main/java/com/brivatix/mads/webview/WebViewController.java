/*
 * Declares the contract for a web view host: load a host with a Callback that reports navigation,
 * page completion, progress, back presses and errors, expose the underlying view, and release it.
 */
package com.brivatix.mads.webview;

import android.view.View;
import android.webkit.WebView;

/**
 * Abstraction over the web view used to show ad content.
 */
public abstract class WebViewController {

    public interface Callback {
        boolean handleBackPressed();

        boolean shouldOverrideUrl(View view, String url);

        void onPageFinished(WebView webView, String url);

        void onProgressChanged(int progress);

        void onError(int errorCode, String description, String failingUrl);
    }

    public abstract void release();

    public abstract View getView();

    public abstract void load(String host, WebViewController.Callback callback);


}
