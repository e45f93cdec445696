/*
 * Keeps one NoxNativeView per native id on the plugin activity. registNewNative detaches any older
 * view under the id. createNativeView then builds a view, places it and stores it under the id.
 * loadNative asks the SDK to load with the listener as callback, and showNative hands the SDK the
 * stored view with the loaded ad. createNativeView has to run for an id before showNative, or the
 * SDK receives null as its view.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.export.entity.AiadNative;

import java.util.HashMap;
import java.util.Map;

/**
 * Native ads by native id, each shown in its own view on the plugin activity.
 */
public class NativeAdHandler {

    private final Map<String, NoxNativeView> views = new HashMap<>();

    /** A new native under an id replaces the one shown under it. */
    public void registNewNative(NoxAdNativeListener listener) {
        hideNative(listener.getNativeID());
    }

    /**
     * This adds a view to the activity, so Android requires it to run on the UI thread.
     */
    public void createNativeView(NoxAdNativeListener listener) {
        Activity activity = TelnonoSDKUnityPlugin.getInstance();
        NoxNativeView view = new NoxNativeView(activity);
        // The view is pinned to the top left by its layout gravity, so the translation alone sets
        // its place: getPoX 100 puts it 100 px from the left edge.
        view.setTranslationX(listener.getPoX());
        view.setTranslationY(listener.getPoY());
        activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        // A put under an id already stored only replaces the map entry; the older view stays on
        // screen unless registNewNative or hideNative has removed it first.
        views.put(listener.getNativeID(), view);
    }

    public void loadNative(NoxAdNativeListener listener) {
        Telnono.getInstance().loadNative(listener.getNativeID(), listener);
    }

    public void showNative(NoxAdNativeListener listener, AiadNative ad) {
        Telnono.getInstance().showNative(views.get(listener.getNativeID()), ad, listener);
    }

    public void hideNative(String id) {
        // remove both drops the entry and returns the view, so an unknown id or a second hide
        // finds null and does nothing.
        NoxNativeView view = views.remove(id);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
