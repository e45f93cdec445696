// Stand-in for Pangle's banner ad (an ad network, not rebuilt): a placeholder view of the asked size.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd extends PAGAd<PAGBannerAdInteractionListener> {

    private final PAGBannerSize size;

    private View view;

    PAGBannerAd(String slotId, PAGBannerSize size) {
        super(slotId);
        this.size = size;
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        // Any non-empty slot id loads before loadAd returns; Pangle answers after a network
        // request and can fail.
        load(slotId, id -> new PAGBannerAd(id, request.getAdSize()), listener);
    }

    public View getBannerView() {
        if (view == null) {
            Context context = PAGSdk.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            view = adView(context);
            view.setMinimumWidth((int) (size.getWidth() * density));
            view.setMinimumHeight((int) (size.getHeight() * density));
            onShown(view);
        }
        return view;
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
