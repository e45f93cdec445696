/*
 * Drives banners by id for the Unity plugin. listeners holds the callback registered per id, and
 * banners the view made per id on the plugin activity. A view must exist, from createBanner or
 * createFixedBanner, before any show call, because place reads it from banners. The ABS and fixed
 * forms add the view to the activity at a gravity and offset, load, and show on success;
 * showBannerCached shows what loadBannerAd loaded earlier.
 */
package com.telnono.noxmobiunityplugin;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Banners by banner id: the listener registered under the id, and one view on the plugin activity.
 */
public class BannerHandler {
    private static final String TAG = "BannerHandler";

    private final Map<String, NoxAdBannerListener> listeners = new HashMap<>();
    private final Map<String, NoxBannerView> banners = new HashMap<>();

    public void registNewBanner(NoxAdBannerListener listener) {
        listeners.put(listener.getBannerID(), listener);
    }

    /** A new view for the id, replacing the one shown under it. */
    public void createBanner(NoxAdBannerListener listener) {
        // Removing the old view first keeps two views for one id from being on screen together.
        hideBanner(listener.getBannerID());
        banners.put(listener.getBannerID(), new NoxBannerView(TelnonoSDKUnityPlugin.getInstance()));
    }

    /** Made the same way; the fixed position is applied when it is shown. */
    public void createFixedBanner(NoxAdBannerListener listener) {
        createBanner(listener);
    }

    public void showBannerABS(String id, int x, int y) {
        // Absolute placement anchors at the top-left corner and offsets from there; for example, x
        // 0 and y 100 puts the banner 100 px below that corner.
        place(id, Gravity.TOP | Gravity.LEFT, x, y);
        load(id, true);
    }

    public void showBannerFixed(String id, int pos, int offsetX, int offsetY) {
        place(id, pos, offsetX, offsetY);
        load(id, true);
    }

    /** Shows the banner loaded before by loadBannerAd. */
    public void showBannerCached(String id, int pos, int offsetX, int offsetY) {
        place(id, pos, offsetX, offsetY);
        show(id);
    }

    public void loadBannerAd(NoxAdBannerListener listener) {
        registNewBanner(listener);
        load(listener.getBannerID(), false);
    }

    public boolean isBannerAvailable(String id) {
        return Telnono.getInstance().isAdReady(id);
    }

    public void hideBanner(String id) {
        NoxBannerView banner = banners.remove(id);
        // A view that was never added has no parent, so only its map entry is dropped.
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    private void place(String id, int gravity, int x, int y) {
        NoxBannerView banner = banners.get(id);
        // The translation shifts the banner from the spot its gravity gives it.
        banner.setTranslationX(x);
        banner.setTranslationY(y);
        TelnonoSDKUnityPlugin.getInstance().addContentView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    private void load(final String id, final boolean show) {
        Telnono.getInstance().loadBanner(id, event -> {
            // The listener is looked up by id when the result arrives, so whichever one is
            // registered under that id at that moment is called.
            NoxAdBannerListener listener = listeners.get(id);
            // Code 0 means loaded; any other code is logged and passed to the listener with its
            // message, and the banner is not shown.
            if (event.getCode() != 0) {
                PluginUtils.e(TAG, "banner " + id + " load failed: " + event.getMessage());
                listener.onAdError(event.getCode(), event.getMessage());
                return;
            }
            listener.onAdLoaded();
            // Only the show paths pass true; loadBannerAd just loads and leaves showing to
            // showBannerCached.
            if (show) {
                show(id);
            }
        });
    }

    private void show(String id) {
        final NoxAdBannerListener listener = listeners.get(id);
        // Shows into the view currently stored under the id, which place has just added to the
        // activity.
        Telnono.getInstance().showBanner(banners.get(id), id, new OnBannerShowListener() {
            @Override
            public void onBannerImpression() {
                listener.onAdImpression();
            }

            @Override
            public void onBannerClick() {
                listener.onAdClick();
            }

            @Override
            public void onBannerError(int code, String message) {
                PluginUtils.e(TAG, "banner " + id + " show failed: " + message);
                listener.onAdError(code, message);
            }
        });
    }
}
