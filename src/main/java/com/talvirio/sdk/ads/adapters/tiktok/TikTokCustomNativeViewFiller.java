package com.talvirio.sdk.ads.adapters.tiktok;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

/**
 * Fills a custom native view from the Pangle ad: its title into the headline, its button text into the
 * call to action and its icon into the icon view. TikTokAdapter.showNativeAd has registered these
 * views for clicks just before.
 */
public class TikTokCustomNativeViewFiller {

    public static void fillIntoNoxCustomNativeView(CustomNoxNativeView customNoxNativeView, NativeAd nativeAd,
                                                   PAGNativeAd pagNativeAd, OnNativeShowListener nativeShowListener) {
        PAGNativeAdData adData = pagNativeAd.getNativeAdData();
        customNoxNativeView.getHeadView().setText(adData.getTitle());
        customNoxNativeView.getCallToAction().setText(adData.getButtonText());
        customNoxNativeView.getAdIconView().setImageDrawable(adData.getIcon());
    }
}
