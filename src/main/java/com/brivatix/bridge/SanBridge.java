package com.brivatix.bridge;

import android.content.Context;

import com.brivatix.mads.webview.WebFormat;

import java.util.List;

import san.model.AdStats;

/**
 * BridgeManager creates this by reflection from SanServiceImpl; callers reach it only through
 * BridgeManager's null-checked wrappers.
 */
public interface SanBridge {

    WebFormat createWebFormat(Context context);

    void init(Context context, boolean isMediationMode);

    void sendAdEvent(AdStats stats, List<String> adUnitIds);
    void setMediationMode(boolean isMediationModes);
    void syncWork(boolean isMediationMode, String adm);
    void updateAdState(AdStats adStats);

}
