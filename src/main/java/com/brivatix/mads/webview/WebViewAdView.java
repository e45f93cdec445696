/*
 * Wraps an AdWebView as an ad view. load starts either a network URL or inline HTML, then attaches
 * a WebViewClient that forwards page-finished, error, renderer-crash and navigation events to the
 * given LoadListener. getView exposes the web view for layout, and destroy tears it down. Each
 * load call installs a new client, so only the most recent listener receives events.
 */
package com.brivatix.mads.webview;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import san.config.SdkConfig;
import san.af.SdkInfo;

public class WebViewAdView extends BaseWebAdView {

    private AdWebView webView;

    public WebViewAdView(Context context) {
        webView = new AdWebView(context);
    }

    @Override
    public void load(String loadData, final LoadListener callback) {
        // Only network URLs are loaded directly; any other string is treated as HTML markup.
        if (URLUtil.isNetworkUrl(loadData)) {
            webView.loadUrl(loadData);
        } else {
            // Inline HTML content, optionally resolved against the SDK base URL
            if (SdkConfig.isJsTagLoadWithBaseUrl()) {
                // With a base URL, relative links and scripts in the markup resolve against the
                // SDK ads URL.
                webView.loadDataWithBaseURL(SdkInfo.getAdsUrl(), loadData, "text/html", "utf-8", null);
            } else {
                webView.loadData(loadData, "text/html", "utf-8");
            }
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != callback) {
                    callback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (null != callback) {
                    callback.onReceivedError(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (null != callback) {
                    // Concatenating with "" turns a null description or URL into the text "null"
                    // instead of passing null to the listener.
                    callback.onReceivedError(error.getErrorCode(), "" + error.getDescription(), "" + request.getUrl());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (null != callback) {
                    // SSL failures reach the same error callback, with the primary error code and
                    // an empty failing URL.
                    callback.onReceivedError(error.getPrimaryError(), error.toString(), "");
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (null != callback) {
                    callback.onRenderProcessGone();
                }
                // Returning true tells WebView the renderer crash was handled, so the app process
                // is not terminated along with it.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, and the WebView loads the URL itself.
                return null != callback && callback.shouldOverrideUrlLoading((View) view, url);
            }
        });
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void destroy() {
        // Any failure while tearing down is swallowed, so destroy never throws to its caller.
        try {
            if (null != webView) {
                webView.stopLoading();
                try {
                    // The first bridge name is assembled from bytes plus a suffix. The inner catch
                    // lets webView.destroy still run if removing either bridge fails.
                    webView.removeJavascriptInterface(new String(new byte[]{0x73, 0x68, 0x61, 0x72, 0x65, 0x69, 0x74}) + "Bridge");
                    webView.removeJavascriptInterface("adJsTagBrowser");
                } catch (Exception ignored) {
                }
                webView.destroy();
            }
        } catch (Throwable ignored) {
        }
    }
}
