package com.brivatix.ads;

import android.content.Context;

import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;

import san.util.ContextHolder;
import san.core.SdkInfo;
import san.mediation.MediationSupport;
import san.init.MediationHelper;

public class TestSuiteHelper {
    public static String getAdNetworkKey(Context context, String str) {
        return MediationHelper.getAppKey(context, str);
    }

    /**
     * Uses the context from ContextHolder.
     */
    public static String getAdNetworkKey(String str) {
        return getAdNetworkKey(getContext(), str);
    }

    public static String getAdapterVersion(String str) {
        return MediationHelper.getNetworkVersion(str);
    }

    public static String getCommonConfig() {
        return MediationHelper.getCommonConfig();
    }

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    public static boolean getIsSupport(String str) {
        return MediationHelper.containsNetwork(str);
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
     * Both listener callbacks tolerate a null listener.
     */
    public static void loadAd(Context context, String str, String str2, String str3, AdFormat adFormat, AdSize adSize, final IAdListener.AdLoadListener adLoadListener) {
        MediationHelper.loadAd(context, str, str2, str3, adFormat, adSize, new IAdListener.AdLoadInnerListener() {
            @Override
            public void onAdLoadError(AdError adError) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadError(adError);
                }
            }

            @Override
            public void onAdLoaded(AdWrapper adWrapper) {
                if (adLoadListener != null) {
                    // On success the listener always gets null; the loaded AdWrapper is not
                    // forwarded.
                    adLoadListener.onAdLoaded(null);
                }
            }
        });
    }

    public static boolean supportMediation() {
        return MediationSupport.isSupported();
    }

    public static void updateCommonConfig(String str) {
        MediationHelper.setCommonConfig(str);
    }

    public static void updateLayerConfig(String str) {
        MediationHelper.setLayerConfig(str);
    }
}
