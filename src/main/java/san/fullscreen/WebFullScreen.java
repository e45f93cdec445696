/*
 * Loads a web creative and shows it full screen: load validates the JS tag, creates a WebView with
 * or without MRAID support, turns a non-URL tag into HTML, and reports through LoadCallback when
 * the page finishes or fails. createView sizes the foreground from the creative and attaches that
 * same WebView. The pageLoaded flag separates loading from showing: navigations before the first
 * finished page are left to the WebView, and later ones count as clicks. release destroys the
 * WebView so the next load starts fresh.
 */
package san.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.mads.webview.BaseWebAdView;
import com.brivatix.mads.webview.WebViewFactory;

/**
 * Shows an ad built from the creative's JS tag in a WebView. Call bindAd, then load, and only then
 * createView: load reads the ad and creates the WebView that createView places.
 */
public class WebFullScreen extends BaseFullScreen {

    private ImageView closeButton;
    private TextView countdownText;
    private BaseWebAdView webView;
    /**
     * Set by onPageFinished and reset at each load; shouldOverrideUrlLoading reads it to decide
     * whether a navigation is a click.
     */
    private boolean pageLoaded = false;

    /**
     * An orientation value of 1 makes both createView and placeView fill the screen.
     */
    private boolean isPortrait(san.ad.CreativeData creative) {
        return creative.getOrientation() == 1;
    }

    public int getLayoutRes() {
        return R.layout.san_full_screen_layout;
    }

    /**
     * Portrait fills the parent; otherwise the height comes from adSize, and so does the width
     * unless width mode is 0, in which case the width matches the parent.
     */
    private void placeView(ViewGroup foreground, san.ad.AdData ad) {
        san.ad.CreativeData creative = ad.getCreative();
        int width;
        int height;
        if (isPortrait(creative)) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (creative.getWidthMode() == 0) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                width = getAdSize().x;
            }
            height = getAdSize().y;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // A View can have only one parent, so the WebView is removed from an earlier container
        // first; removeAllViews clears every child of that container.
        if (webView.getView().getParent() != null) {
            ViewGroup parent = (ViewGroup) webView.getView().getParent();
            parent.removeAllViews();
        }
        // Index 0 puts the WebView first in drawing order, below any other children of the
        // foreground.
        foreground.addView(webView.getView(), 0, params);
    }

    public void load(Context context, final LoadCallback listener) {
        san.log.Logger.d("FullScreen.WebView", "#loadWebFullScreenAd");

        String jsTag = getAd().getCreative().getJsTag();

        // An empty tag fails with code 1004 before any WebView is created or replaced.
        if (TextUtils.isEmpty(jsTag)) {
            listener.onFailure(new com.brivatix.ads.AdError(1004, "No JsTag Data"));
            return;
        }

        // Cleared so navigations during the new load are not taken as clicks.
        pageLoaded = false;
        boolean injectMraid;
        try {
            // MRAID support is added when the creative or the global setting asks for it, or when
            // the tag is inline markup rather than a network URL.
            if (needsMraid(getAd()) || !URLUtil.isNetworkUrl(jsTag)) {
                injectMraid = true;
            } else {
                injectMraid = false;
            }
            // A WebView from an earlier load is destroyed before it is replaced.
            if (webView != null) {
                webView.destroy();
            }
            webView = WebViewFactory.create(context, injectMraid);
        } catch (Throwable e) {
            listener.onFailure(new com.brivatix.ads.AdError(1004, "Create WebView failed : " + e));
            return;
        }

        // Computes the URL in execute, loading a network URL as is and wrapping any other tag into
        // HTML through JsTagHelper, then hands the result to loadHtml from callBackOnUIThread.
        TaskHelper.getInstance().run(new Task.UICallBackTask() {

            String url;

            @Override
            public void execute() {
                url = URLUtil.isNetworkUrl(jsTag) ? jsTag : san.jstag.JsTagHelper.toHtml(jsTag);
            }

            @Override
            public void callBackOnUIThread() {
                loadHtml(url, listener);
            }
        });
    }

    private void loadHtml(String url, final LoadCallback listener) {
        san.log.Logger.v("FullScreen.WebView", "Support Cache: " + getAd().getSupportCache() + ", " +
                "Need Mraid js: " + needsMraid(getAd()) + ", load html data: " + url);
        // One listener serves the whole life of the WebView: it reports the load result and later
        // turns page navigations into clicks.
        webView.load(url, new BaseWebAdView.LoadListener() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // pageLoaded is set before onSuccess, so any navigation from this point on is
                // handled as a click.
                pageLoaded = true;
                listener.onSuccess();
                san.log.Logger.d("FullScreen.WebView", "Interstitial ad loaded.");
            }

            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                san.log.Logger.d("FullScreen.WebView", "WebViewClient onReceivedError  " +
                        "placement_id = " + getAd().getPlacementId() + " errorCode : " + errorCode
                        + " failingUrl :  " + failingUrl);
                // Each reported error fails the load with code 1004 and the failing URL in the
                // message.
                listener.onFailure(new com.brivatix.ads.AdError(1004, "onReceivedError : "
                        + description + " failingUrl :  " + failingUrl));
            }

            @Override
            public boolean isInterceptEnabled() {
                return false;
            }

            // return true if we override URL loading, false if we want WebView to handle it
            @Override
            public boolean shouldOverrideUrlLoading(View view, String url) {
                // Before the page finishes, navigation stays with the WebView; afterwards the URL
                // goes to the web trigger and to the listener's onAdClicked.
                if (pageLoaded) {
                    san.log.Logger.d("FullScreen.WebView", "WebViewClient " +
                            "shouldOverrideUrlLoading: " + url + ", placement_id = " + getAd().getPlacementId());
                    triggerWebAction(view.getContext(), url);

                    if (getAdListener() != null) {
                        getAdListener().onAdClicked();
                    }

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * True when the creative is MRAID or the AdSettings force flag is on.
     */
    private boolean needsMraid(san.ad.AdData ad) {
        return (ad.getCreative().isMraid()
                || san.settings.AdSettings.isForceMraid());
    }

    @Override
    public View createView(Context context) {
        san.log.Logger.d("FullScreen.WebView", "#initView");

        if (getAd() == null || getAd().getCreative() == null) {
            return null;
        }

        View parent = View.inflate(context, getLayoutRes(), null);

        FrameLayout foreground = parent.findViewById(R.id.fl_foreground);
        closeButton = parent.findViewById(R.id.iv_close);
        countdownText = parent.findViewById(R.id.tv_count);

        adjustTopMargin(parent);

        san.ad.CreativeData creative = getAd().getCreative();
        // Sizes adSize from the creative's width and height; placeView reads it for non-portrait
        // creatives.
        fitAdSize(context, (int) creative.getWidth(), (int) creative.getHeight());
        RelativeLayout.LayoutParams relLayoutParams;
        // Portrait fills the screen; landscape spans the width and wraps the WebView's height,
        // centered in the parent.
        if (isPortrait(creative)) {
            // 竖屏
            relLayoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // 横屏
            san.log.Logger.d("FullScreen.WebView", "layoutParams : x = " + getAdSize().x + "  " + "y = " + getAdSize().y);
            relLayoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        foreground.setLayoutParams(relLayoutParams);


        placeView(foreground, getAd());
        return parent;
    }

    private void onCloseClicked(View v) {
        if (closeHandler != null) {
            closeHandler.onClose();
        }
    }

    /**
     * As in the native view, the rewarded format gets the rewarded string and all other formats
     * get the skip string.
     */
    @Override
    public void setCountdownText(String text) {
        Context context = countdownText.getContext();
        final String countdown = adFormat == AdFormat.REWARDED_AD ?
                context.getString(R.string.san_countdown_rewarded, text) :
                context.getString(R.string.san_countdown_skip, text);
        countdownText.setText(countdown);
    }

    /**
     * A fixed reference size for every source type; createView in this class sizes itself with
     * fitAdSize instead.
     */
    @Override
    protected Point getAdSizeFor(int adSourceType) {
        return new Point(720, 1067);
    }

    /**
     * Shows the raw text and hides the close button until onShow attaches its click.
     */
    @Override
    public void showText(String text) {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText(text);
    }

    @Override
    public void onShow() {
        countdownText.setVisibility(View.GONE);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this::onCloseClicked);
        }
    }

    /**
     * Destroys and drops the WebView so a later load builds a new one.
     */
    @Override
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (closeButton != null) {
            closeButton.setBackground(null);
            closeButton = null;
        }
    }

    /**
     * Callback for the result of loading the web ad.
     */
    public interface LoadCallback {
        /**
         * Called when an ad has successfully loaded.
         */
        void onSuccess();

        /**
         * Called when an ad could not be loaded.
         *
         * @param error The error that prevented an ad from being loaded.
         */
        void onFailure(com.brivatix.ads.AdError error);
    }
}
