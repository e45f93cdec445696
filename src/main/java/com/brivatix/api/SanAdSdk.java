/*
 * Static entry point of the SDK that starts initialization through InitManager, keeps a few
 * process-wide switches, and passes other calls to the stores and managers that own the data. The
 * boolean init overloads store the context in ContextHolder and build default settings before
 * calling InitManager. The overload that takes settings passes them straight through. Ad-load
 * events go to BridgeHelper, which drops them when its extension bridge is not loaded.
 */
package com.brivatix.api;

import android.content.Context;

import com.brivatix.ads.base.IStats;
import com.brivatix.bridge.BridgeHelper;

import san.ab.BeylaIdManager.NoopBeylaIdHelper;
import san.ai.TestLocation;
import san.core.SdkInfo;
import san.init.CloudConfigListenerImpl;
import san.init.InitManager;
import san.log.Logger;
import san.mediation.Consent;
import san.settings.SettingsStore;
import san.stats.StatsManager;
import san.store.SdkStore;
import san.util.ContextHolder;

public class SanAdSdk {

    /**
     * Kept only in this static field; it is null until setBidderToken is called, and each later
     * call replaces it.
     */
    private static String bidderToken;
    /**
     * Public and mutable, so callers can read or write it directly as well as through setSISwitch;
     * it starts false.
     */
    public static boolean isSIOn;
    public static boolean isAutoAna;

    public static boolean canCollectUserInfo() {
        // Both must hold, so consent given before initialization still yields false until
        // InitManager reports that it is initialized.
        return InitManager.isInitialized() && Consent.isConsentGiven();
    }

    public static void doAdLoad(Context context, String adUnitId) {
        // Forwarded to the extension bridge, so the event is dropped without notice when that
        // bridge could not be loaded.
        BridgeHelper.saveEvent(context, adUnitId);
    }

    public static String getBidderToken() {
        return bidderToken;
    }

    public static SanAdSettings.Builder getDefaultSanAdSettingsBuilder() {
        // Stats injection is left unset, so settings built from this builder return null from
        // getStatsInjection unless the caller sets it.
        return new SanAdSettings.Builder()
                .setBeylaIdHelper(new NoopBeylaIdHelper())
                .setCloudConfigImpl(new CloudConfigListenerImpl());
    }

    public static long getFirstInitTime(Context context) {
        return SdkStore.getFirstInitTime(context);
    }

    public static IStats getSANStats() {
        return StatsManager.getStats();
    }

    public static int getSdkVerCode() {
        return SdkInfo.getSdkVersionCode();
    }

    public static String getSdkVerName() {
        return SdkInfo.getSdkVersion();
    }

    public static boolean hasInitialized() {
        return InitManager.isInitialized();
    }

    /**
     * Initialize the SAN SDK with the default settings.
     *
     * @param context The context to use to initialize.
     */
    public static void init(final Context context) throws Exception {
        Logger.info("Init:context" + context);
        init(context, false);
    }

    public static void init(final Context context, final SanAdSettings settings) throws Exception {
        // Unlike the boolean overloads, this one does not itself store the context in
        // ContextHolder.
        InitManager.init(context, settings);
    }

    public static void init(final Context context, final boolean isMediationMode) throws Exception {
        // The context is stored before the default settings are built and InitManager.init runs.
        ContextHolder.setContext(context);
        final SanAdSettings settings = getDefaultSanAdSettingsBuilder().build();
        InitManager.init(context, settings, isMediationMode);
    }

    public static boolean isMediationMode() {
        return InitManager.isMediationMode();
    }

    public static boolean isPromotionUser() {
        return SdkStore.isPromotionUser();
    }

    public static void manualSetIsMediationMode(boolean isMediationMode) {
        InitManager.setMediationMode(isMediationMode);
    }

    public static void notifyConsentStatus(Context context, boolean isAgreed) {
        // Stores the context as well as the consent flag, so this call also replaces whatever
        // context ContextHolder held.
        ContextHolder.setContext(context);
        Consent.setConsentGiven(isAgreed);
    }

    public static void setBidderToken(String bidderToken) {
        SanAdSdk.bidderToken = bidderToken;
    }

    /**
     * 是否开启自动统计
     */
    public static void setIsAutoAna(boolean isAuto) {
        isAutoAna = isAuto;
    }

    public static void setIsPromotionUser(boolean isPromotionUser) {
        SdkStore.setPromotionUser(isPromotionUser);
    }

    /**
     * 设置SI开关，默认为false
     */
    public static void setSISwitch(boolean isSIOn) {
        SanAdSdk.isSIOn = isSIOn;
    }

    public static void setTestLocation(double latitude, double longitude) {
        TestLocation.setTestLocation(latitude, longitude);
    }

    public static void setTestLocation(final String ipAddress) {
        TestLocation.setIpAddress(ipAddress);
    }

    public static void setUploadProtectSwitch(boolean uploadProtectSwitch) {
        SettingsStore.setCpiProtectKey(uploadProtectSwitch);
    }

    public static void useExoPlayer(boolean use) {
        InitManager.setUseExoPlayer(use);
    }

}
