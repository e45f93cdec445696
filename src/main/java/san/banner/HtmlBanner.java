/*
 * Shows a web creative as a banner. After checking that the ad uses a web action, it makes a
 * WebView sized to the banner. The WebView loads either the JS tag URL as is or HTML built from
 * the tag. The first page finish reports the ad loaded and asks for the impression. After that,
 * each navigation becomes a web action and a click callback. release destroys the WebView.
 */
package san.banner;

import android.content.Context;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdSize;
import com.brivatix.mads.banner.BannerListener;
import com.brivatix.mads.banner.MadsBannerView;
import com.brivatix.mads.webview.BaseWebAdView;
import com.brivatix.mads.webview.WebViewFactory;

import san.ad.AdData;
import san.ad.AdDataUtils;
import san.ad.CreativeData;
import san.log.Logger;
import san.util.DensityUtils;

/**
 * Banner that shows the creative's JS tag or URL in a WebView at the banner size. Once the page
 * has loaded, any navigation counts as a click.
 */
public class HtmlBanner extends AbsBaseBanner {

    /**
     * Held so release can destroy it; replaced on each loadBanner.
     */
    private BaseWebAdView webView;
    /**
     * Set by the first onPageFinished. It keeps the loaded report and impression to one per load
     * and decides whether navigations count as clicks.
     */
    private boolean pageLoaded = false;

    @Override
    public void loadBanner(Context context, AdSize size, MadsBannerView container, AdData adData, BannerListener listener) {
        Logger.d("Banner.Html", "#loadBanner");
        bindAd(adData, listener);
        if (!AdDataUtils.usesWebAction(adData)) {
            Logger.d("Banner.Html", "#loadBanner : no JsTag Data");
            listener.onAdError(AdError.DIS_CONDITION_ERROR);
            return;
        }

        CreativeData creativeData = adData.getCreative();
        String jsTag = creativeData.getJsTag();
        // Only http or https URLs load directly; anything else is treated as markup and wrapped
        // into HTML.
        boolean isNetworkUrl = URLUtil.isNetworkUrl(jsTag);
        // MRAID is injected as in WebFullScreen: asked for, forced, or markup rather than a URL.
        webView = WebViewFactory.create(context, creativeData.isMraid()
                || san.settings.AdSettings.isForceMraid() || !isNetworkUrl);
        final View adView = webView.getView();
        container.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(size.getWidth()), DensityUtils.dpToPx(size.getHeight()));
        adView.setLayoutParams(params);
        container.setLayoutParams(params);
        container.addView(adView, 0);

        // Reset before loading so a reused banner waits for the new page before counting
        // navigations as clicks.
        pageLoaded = false;
        webView.load(isNetworkUrl ? jsTag : san.jstag.JsTagHelper.toHtml(jsTag), new BaseWebAdView.LoadListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageLoaded) {
                    return;
                }
                pageLoaded = true;
                listener.onAdLoaded(adView);
                reportImpressionOnShow(container);
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                Logger.d("Banner.Html", "#onReceivedError " + errorCode + " failingUrl : " + failingUrl);
                // Each received error is passed on with code 1004 and the failing URL.
                listener.onAdError(new AdError(1004, "onReceivedError : " + description
                        + " failingUrl :  " + failingUrl));
            }

            @Override
            public boolean shouldOverrideUrlLoading(View view, String url) {
                // Before the page has finished, redirects are left to the WebView.
                if (pageLoaded) {
                    performWebAction(view.getContext(), url);
                    listener.onAdClicked();
                    // Returning true stops the WebView from navigating, so the ad page stays while
                    // the web action handles the URL.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void release() {
        // The null check lets release run twice, or before any load.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
