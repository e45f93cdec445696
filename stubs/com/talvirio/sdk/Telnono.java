// Stand-in for the mediation SDK's entry point (an ad service, not rebuilt): keeps what it is given,
// fills every load from a local cache keyed by placement id, shows a plain placeholder, no network.
package com.talvirio.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.talvirio.sdk.export.listener.OnAdRevenueListener;
import com.talvirio.sdk.export.listener.OnBannerRequestListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeRequestListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnWaitListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Telnono {

    private static Telnono instance;

    private Activity activity;
    private String token;
    private String appKey;
    private TelnonoOptions options;
    private OnAdRevenueListener revenueListener;
    private final Set<String> cache = new HashSet<>();
    private final Map<String, OnWaitListener> waits = new HashMap<>();

    public static synchronized Telnono getInstance() {
        if (instance == null) {
            instance = new Telnono();
        }
        return instance;
    }

    public void init(Activity activity, String token, String appKey) {
        this.activity = activity;
        this.token = token;
        this.appKey = appKey;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setTelnonoOptions(TelnonoOptions options) {
        this.options = options;
    }

    public TelnonoOptions getTelnonoOptions() {
        return options;
    }

    /** Answers now if the placement is cached, else on each later load, until removed. */
    public void waitAdCacheForSuccess(String placementId, OnWaitListener listener) {
        waits.put(placementId, listener);
        if (cache.contains(placementId)) {
            listener.onSuccess(placementId);
        }
    }

    public void removeWaitAdCacheListener(String placementId) {
        waits.remove(placementId);
    }

    public void registerAdRevenueListener(OnAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isAdReady(String placementId) {
        return cache.contains(placementId);
    }

    public void loadBanner(String placementId, OnBannerRequestListener listener) {
        listener.onRequestFinish(cached(placementId));
    }

    public void loadNative(String placementId, OnNativeRequestListener listener) {
        listener.onRequestFinish(cached(placementId), new AiadNative(placementId));
    }

    /** Shows the cached banner of the placement in the view, using it up. */
    public void showBanner(NoxBannerView view, String placementId, OnBannerShowListener listener) {
        if (!cache.remove(placementId)) {
            listener.onBannerError(1, "no ad loaded for " + placementId);
            return;
        }
        placeholder(view, "Banner", Color.rgb(21, 101, 192), 320, 50)
                .setOnClickListener(v -> listener.onBannerClick());
        listener.onBannerImpression();
        paid(placementId);
    }

    public void showNative(NoxNativeView view, AiadNative ad, OnNativeShowListener listener) {
        if (ad == null || !cache.remove(ad.getPlacementId())) {
            listener.onTemplateError(1, "no ad loaded");
            return;
        }
        placeholder(view, "Native", Color.rgb(46, 125, 50), 300, 250)
                .setOnClickListener(v -> listener.onTemplateClick());
        listener.onTemplateImpression();
        paid(ad.getPlacementId());
    }

    private NoxEvent cached(String placementId) {
        cache.add(placementId);
        OnWaitListener wait = waits.get(placementId);
        if (wait != null) {
            wait.onSuccess(placementId);
        }
        NoxEvent event = new NoxEvent();
        event.setMessage("loaded " + placementId);
        return event;
    }

    /** No paying network stands behind the placeholders, so each impression earns nothing. */
    private void paid(String placementId) {
        if (revenueListener != null) {
            revenueListener.onAdRevenue(placementId, 0d);
        }
    }

    private TextView placeholder(ViewGroup container, String word, int color, int widthDp, int heightDp) {
        float density = container.getResources().getDisplayMetrics().density;
        TextView view = new TextView(container.getContext());
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        container.addView(view, new ViewGroup.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        return view;
    }
}
