package com.brivatix.mads.webview;

import android.view.View;
import android.webkit.WebView;

/**
 * A web view that shows an ad's page, from a URL or inline HTML, and reports its page events.
 */
public abstract class BaseWebAdView {

    public abstract void load(String loadData, LoadListener listener);

    public abstract View getView();

    public abstract void destroy();

    public interface LoadListener {
        void onPageFinished(WebView view, String url);

        void onReceivedError(int errorCode, String description, String failingUrl);

        /**
         * Returns true when the listener handles the navigation itself.
         */
        boolean shouldOverrideUrlLoading(View view, String url);

        default void onRenderProcessGone() {
        }

        default void onProgressChanged(int progress) {
        }

        default boolean isInterceptEnabled() {
            return false;
        }
    }
}
