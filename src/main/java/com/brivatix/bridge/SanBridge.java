/*
 * Contract for the SAN component, implemented by SanServiceImpl and reached through
 * BridgeManager's wrappers, which skip each call when no instance loads.
 */
package com.brivatix.bridge;

import android.content.Context;

import com.brivatix.mads.webview.BaseWebAdView;

import java.util.List;

import san.ad.AdData;

public interface SanBridge {

    BaseWebAdView createWebFormat(Context context);

    void init(Context context, boolean isMediationMode);

    void sendAdEvent(AdData stats, List<String> adUnitIds);
    void setMediationMode(boolean isMediationModes);
    void syncWork(boolean isMediationMode, String adm);
    void updateAdState(AdData adStats);

}
