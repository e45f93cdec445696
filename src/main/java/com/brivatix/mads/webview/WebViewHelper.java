/*
 * Static helpers for web views: one installs a chrome client that confirms every script dialog,
 * and the other stops or pauses a view.
 */
package com.brivatix.mads.webview;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewHelper {

    public static void disableJsDialogs(WebView webView) {
        // Replaces any chrome client already set on the view.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            JsResult result) {
                // Confirming and returning true tells the WebView that the dialog was handled, so
                // none is shown and the page carries on as if the user accepted.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }
        });
    }

    public static void stopWebView(WebView webView, boolean removeListener) {
        // WebView.onPause exists only from API 11, so on older devices the view is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // Loading is stopped only when removeListener is true; the pause below happens either way.
        if (removeListener) {
            webView.stopLoading();
            webView.loadUrl("");
        }
        webView.onPause();
    }
}
