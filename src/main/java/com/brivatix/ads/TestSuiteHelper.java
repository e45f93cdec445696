/*
 * Static facade for a test-suite screen: each method forwards to MediationHelper, ContextHolder,
 * SdkInfo or MediationSupport. It reads or replaces the common and layer configuration strings,
 * looks up per-network keys, versions and support, and loads a single ad. Nothing is cached here,
 * so each value comes straight from the delegate at call time.
 */
package com.brivatix.ads;

import android.content.Context;

import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;

import san.util.ContextHolder;
import san.core.SdkInfo;
import san.mediation.MediationSupport;
import san.init.MediationHelper;

public class TestSuiteHelper {
    public static String getAdNetworkKey(Context context, String networkName) {
        return MediationHelper.getAppKey(context, networkName);
    }

    /**
     * Same lookup as above, using the context returned by getContext().
     */
    public static String getAdNetworkKey(String networkName) {
        return getAdNetworkKey(getContext(), networkName);
    }

    public static String getAdapterVersion(String networkName) {
        return MediationHelper.getNetworkVersion(networkName);
    }

    public static String getCommonConfig() {
        return MediationHelper.getCommonConfig();
    }

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    public static boolean getIsSupport(String networkName) {
        return MediationHelper.containsNetwork(networkName);
    }

    public static String getLayerConfig() {
        return MediationHelper.getLayerConfig();
    }

    public static String getSDKVersion() {
        return SdkInfo.getSdkVersion();
    }

    public static void init() {
        MediationHelper.initVersions();
    }

    /**
     * Adapts the caller's public listener to the inner listener that MediationHelper expects; the
     * caller's listener may be null, in which case results are dropped.
     */
    public static void loadAd(Context context, String networkId, String placementId, String spotId, AdFormat adFormat, AdSize adSize, final IAdListener.AdLoadListener adLoadListener) {
        MediationHelper.loadAd(context, networkId, placementId, spotId, adFormat, adSize, new IAdListener.AdLoadInnerListener() {
            @Override
            public void onAdLoadError(AdError adError) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadError(adError);
                }
            }

            @Override
            public void onAdLoaded(AdWrapper adWrapper) {
                if (adLoadListener != null) {
                    // The loaded wrapper stays internal; the caller receives null and learns only
                    // that the load succeeded.
                    adLoadListener.onAdLoaded(null);
                }
            }
        });
    }

    public static boolean supportMediation() {
        return MediationSupport.isSupported();
    }

    public static void updateCommonConfig(String commonConfig) {
        MediationHelper.setCommonConfig(commonConfig);
    }

    public static void updateLayerConfig(String layerConfig) {
        MediationHelper.setLayerConfig(layerConfig);
    }
}
