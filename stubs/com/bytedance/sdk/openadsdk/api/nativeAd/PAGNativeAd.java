// Stand-in for Pangle's native ad (an ad network, not rebuilt): its content, and the views of the app's
// layout that a tap on clicks it.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGAd;

import java.util.List;

public class PAGNativeAd extends PAGAd<PAGNativeAdInteractionListener> {

    PAGNativeAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        load(slotId, PAGNativeAd::new, listener);
    }

    public PAGNativeAdData getNativeAdData() {
        // This stub gives fixed content, a title from the slot id and a blue icon; Pangle returns
        // the loaded ad's creative.
        return new PAGNativeAdData("Ad " + slotId, "Open", new ColorDrawable(Color.rgb(0, 110, 190)));
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, PAGNativeAdInteractionListener listener) {
        setAdInteractionListener(listener);
        for (List<View> views : List.of(clickViews, creativeViews)) {
            for (View view : views) {
                view.setOnClickListener(v -> listener.onAdClicked());
            }
        }
        dislikeView.setOnClickListener(v -> listener.onAdDismissed());
        onShown(container);
    }
}
