/*
 * Connects the mediation layer to the PAG SDK for banner, interstitial, rewarded video, app-open
 * and native ads. The SDK is initialized from the ad unit's network app ID, the package name and
 * the launcher icon. Each load passes a slot ID to the matching PAG loadAd and, on success, stores
 * the returned ad in a per-format map keyed by the mediation adId; interstitial, rewarded and
 * app-open loads also stamp a shared load-time map. Show calls look the ad up by adId, attach a
 * listener that relays impressions, clicks and closes, then display it, so a load must succeed
 * before its show.
 */
package com.talvirio.sdk.ads.adapters.tiktok;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.configration.ConfigCheckHelper;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.OnAdapterInitListener;
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.mediation.base.MediationAppOpenAd;
import com.talvirio.sdk.ads.mediation.base.MediationBannerAd;
import com.talvirio.sdk.ads.mediation.base.MediationInterstitialAd;
import com.talvirio.sdk.ads.mediation.base.MediationNativeAd;
import com.talvirio.sdk.ads.mediation.base.MediationRewardedVideoAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsInitListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.export.listener.OnVideoPlacementAvailableListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements all five mediation format interfaces, so one instance serves every format and keeps
 * each format's loaded ads in its own map, always keyed by the mediation adId rather than the
 * network slot ID.
 */
public class TikTokAdapter extends AbstractAdapter implements MediationBannerAd,
        MediationInterstitialAd, MediationRewardedVideoAd, MediationAppOpenAd, MediationNativeAd {

    /**
     * Filled by onAdLoaded in loadInterstitialAd; an entry is removed by clearShowedInterstitial
     * after the ad closes or when a show finds nothing stored.
     */
    private Map<String, PAGInterstitialAd> interstitialAds = new HashMap<>();

    /**
     * Filled by onAdLoaded in loadRewardedVideo; an entry is removed when its ad is dismissed,
     * when a later load under the same adId fails, or when a show finds nothing stored.
     */
    private Map<String, PAGRewardedAd> rewardedAds = new HashMap<>();

    /**
     * App-open ads by adId; clearShowedAppOpenAd removes both the entry here and its load time.
     */
    private Map<String, PAGAppOpenAd> appOpenAds = new HashMap<>();

    /**
     * Native ads by adId, added on load and removed only through destroyNativeAd; no load time is
     * recorded for them, so isNativeAdValid applies no age check.
     */
    private Map<String, PAGNativeAd> nativeAds = new HashMap<>();

    /**
     * Load times in epoch milliseconds shared by interstitial, rewarded and app-open ads, so one
     * adId used in two of those formats shares one timestamp; only clearShowedAppOpenAd deletes
     * entries.
     */
    private Map<String, Long> adCreateTimeMap = new HashMap<>();

    /**
     * Marks adIds whose banner load has been accepted; no code in this class removes a key, so
     * only the first successful banner load for an adId is saved and reported.
     */
    private Map<String, Boolean> bannerLoad = new HashMap<>();

    /**
     * Loaded banners by adId, written through saveBannerAd, read through getBannerAd and cleared
     * by destroyBannerAd.
     */
    private Map<String, PAGBannerAd> bannerAdMap = new HashMap<>();

    /**
     * Slot IDs that replace the configured ones while isDebug() is true; banner, app-open and
     * native loads have no such replacement.
     */
    private static final String TEST_INTERSTITIAL = "901121375";
    private static final String TEST_REWARD_VIDEO = "901121365";
    private static final String TEST_APP_ID = "5001121";

    /**
     * The network string is handed unchanged to AbstractAdapter.
     */
    public TikTokAdapter(String network) {
        super(network);
    }

    /**
     * Returns an adapter only when ConfigCheckHelper accepts the PAG SDK entry class name, and
     * null otherwise, so callers must check the result; the className argument becomes the
     * adapter's network name.
     */
    public static TikTokAdapter setupAdapter(String className) {
        if (ConfigCheckHelper.checkIfPackageMainClass("com.bytedance.sdk.openadsdk.api.init.PAGSdk")) {
            return new TikTokAdapter(className);
        } else {
            return null;
        }
    }

    /**
     * Initialization whose outcome only reaches errorLog; the listener argument is not called
     * anywhere in this method.
     */
    @Override
    protected void init(Context context, AdUnitEntity adUnitEntity, OnVideoPlacementAvailableListener listener) {
        String packageName = context.getPackageName();
        String appId = adUnitEntity.getNetworkAppId();

        PAGConfig config;
        // The two builder chains differ only in debugLog(true), which is added when logable()
        // returns true.
        if (logable()) {
            config = new PAGConfig.Builder()
                    .appId(appId)
                    .appIcon(getAppIcon(context))
                    .setPackageName(packageName)
                    .debugLog(true)
                    .build();
        } else {
            config = new PAGConfig.Builder()
                    .appId(appId)
                    .appIcon(getAppIcon(context))
                    .setPackageName(packageName)
                    .build();
        }
        // PAGSdk.init reports its result through the callback, not through a return value, so
        // nothing after this call can rely on the SDK being ready.
        PAGSdk.init(context,
                config,
                new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        errorLog("tiktok init success");
                    }

                    @Override
                    public void fail(int code, String msg) {
                        errorLog("tiktok init fail, code:" + code + "msssage: " + msg);
                    }
                });
    }

    /**
     * Builds the same configuration as init, but turns the SDK callback into onInitSuccess or
     * onInitFailed on initListener; the failure code and message are not passed on, and a null
     * initListener is allowed.
     */
    @Override
    protected void initForResult(Context context, AdUnitEntity adUnitEntity, OnAdapterInitListener initListener) {
        String packageName = context.getPackageName();
        String appId = adUnitEntity.getNetworkAppId();

        PAGConfig config;
        if (logable()) {
            config = new PAGConfig.Builder()
                    .appId(appId)
                    .appIcon(getAppIcon(context))
                    .setPackageName(packageName)
                    .debugLog(true)
                    .build();
        } else {
            config = new PAGConfig.Builder()
                    .appId(appId)
                    .appIcon(getAppIcon(context))
                    .setPackageName(packageName)
                    .build();
        }
        PAGSdk.init(context,
                config,
                new PAGSdk.PAGInitCallback() {
                    @Override
                    public void success() {
                        if (initListener != null) {
                            initListener.onInitSuccess();
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        if (initListener != null) {
                            initListener.onInitFailed();
                        }
                    }
                });
    }

    /**
     * Reads the icon resource ID from this app's own ApplicationInfo; if the package lookup throws
     * NameNotFoundException the method returns 0, which Android treats as no resource.
     */
    public static int getAppIcon(Context context) {
        int appIcon = 0;
        try {
            appIcon = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appIcon;
    }


    @Override
    public void loadInterstitialAd(Context context,
                                   String placementId,
                                   String networkSlotId, String adId,
                                   AdUnitEntity adUnitEntity, OnInterstitialLoadListener loadListener) {
        // While isDebug() is true the fixed test slot replaces networkSlotId, so the configured
        // slot is never requested in that mode.
        String slotId;
        if (isDebug()) {
            slotId = TEST_INTERSTITIAL;
        } else {
            slotId = networkSlotId;
        }

        // A request with default options; nothing is set on it.
        PAGInterstitialRequest request = new PAGInterstitialRequest();

        errorLog(placementId, "interstitial load start");
        PAGInterstitialAd.loadAd(slotId, request,
                new PAGInterstitialAdLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        errorLog(placementId, "interstitial onError code:" + code + ",msg:" + message);
                        if (loadListener != null) {
                            // The SDK's code and message pass through unchanged, unlike the
                            // rewarded path, which replaces the message.
                            loadListener.onInterstitialLoadFailed(code, message);
                        }
                    }

                    @Override
                    public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                        errorLog(placementId, "interstitial onInterstitialAdAdLoad");
                        // Keyed by adId, so two loads on the same slot stay apart when their adIds
                        // differ, while a second load under the same adId overwrites the first.
                        interstitialAds.put(adId, pagInterstitialAd);
                        // This time is what isInterstitialAvailable later checks the ad's age
                        // against.
                        adCreateTimeMap.put(adId, System.currentTimeMillis());

                        if (loadListener != null) {
                            // Null stands in for the ad entity; the PAG ad object is kept only in
                            // this adapter's map.
                            loadListener.onInterstitialLoadSuccess(null);
                        }
                    }
                });
    }

    @Override
    public void loadRewardedVideo(Context context,
                                  String placementId,
                                  String networkSlotId, String adId,
                                  AdUnitEntity mediationAdUnit, OnRewardedVideoLoadListener listener) {
        // Same debug substitution as for interstitials, using the rewarded test slot.
        String slotId;
        if (isDebug()) {
            slotId = TEST_REWARD_VIDEO;
        } else {
            slotId = networkSlotId;
        }

        PAGRewardedRequest request = new PAGRewardedRequest();

        errorLog(placementId, "reward load start");
        PAGRewardedAd.loadAd(slotId, request,
                new PAGRewardedAdLoadListener() {
                    @Override
                    public void onError(int code, String message) {

                        errorLog(placementId, "reward onError code:" + code + ",msg:" + message);

                        // The inherited availableListener is told this placement has no video
                        // before the load listener hears of the failure.
                        if (availableListener != null) {
                            availableListener.onVideoPlacementAvailableListener(placementId, false);
                        }

                        if (listener != null) {
                            // Only the SDK's code is kept; its message is replaced by a fixed
                            // text.
                            listener.onLoadFailed(code, "third load failed");
                        }
                        // Drops any rewarded ad stored earlier under this adId, so after a failed
                        // reload isRewardedVideoAvailable returns false for it.
                        clearShowedReward(adId);
                    }

                    @Override
                    public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                        errorLog(placementId, "reward onRewardVideoAdLoad");
                        // A new load under an existing adId replaces the stored ad and its
                        // timestamp below.
                        rewardedAds.put(adId, pagRewardedAd);
                        adCreateTimeMap.put(adId, System.currentTimeMillis());
                        if (listener != null) {
                            // Null stands in for the ad entity, as in the interstitial path.
                            listener.onLoadSuccess(null);
                        }
                    }
                });
    }

    @Override
    public void showRewardedVideo(Context context, RewardedVideoAd videoAd, OnAdapterVideoShowListener listener) {
        // The adId links this show to the ad stored by loadRewardedVideo.
        String adId = videoAd.getAdId();
        String placementId = videoAd.getPlacementId();

        // A null lookup means the load never succeeded, or the ad was already shown and cleared.
        PAGRewardedAd rewardedAd = rewardedAds.get(adId);
        if (rewardedAd != null) {
            errorLog(placementId, "reward show start");
            // The listener is attached right before show, so each show reports to the listener
            // passed to that call.
            rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {

                @Override
                public void onAdShowed() {
                    errorLog(placementId, "reward onAdShow");
                    if (null != listener) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onAdClicked() {
                    errorLog(placementId, "reward onAdVideoBarClick");
                    if (null != listener) {
                        listener.onVideoClick();
                    }
                }

                @Override
                public void onAdDismissed() {
                    errorLog(placementId, "reward onAdClose");
                    if (null != listener) {
                        listener.onVideoClose();
                    }

                    // Removing the ad on dismissal makes each loaded rewarded ad usable for one
                    // show only.
                    clearShowedReward(adId);
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    errorLog(placementId, "reward onRewardVerify verify:" +
                            ",rewardAmount:" + pagRewardItem.getRewardAmount() +
                            ",rewardName:" + pagRewardItem.getRewardName());

                    // 激励视频回调逻辑处理
                    if (pagRewardItem != null && null != listener) {
                        // The amount is turned into a string for the mediation listener, e.g. an
                        // amount of 10 becomes "10"; the reward name only goes to the log.
                        listener.onVideoRewarded(String.valueOf(pagRewardItem.getRewardAmount()), placementId);
                    }
                }

                @Override
                public void onUserEarnedRewardFail(int code, String message) {
                    // A failed reward is reported as a video error carrying the SDK's code and
                    // message.
                    if (null != listener) {
                        listener.onVideoError(code, message);
                    }
                }
            });

            // Shown on the adapter's getContext() cast to Activity, not on the context parameter;
            // the cast throws ClassCastException if that context is not an Activity.
            rewardedAd.show((Activity) getContext());

        } else {
            errorLog(placementId, "reward show error,callback error");
            // reward 资源加载失败
            if (availableListener != null) {
                // The placement is marked unavailable before the show listener receives the error.
                availableListener.onVideoPlacementAvailableListener(placementId, false);
            }

            // third source error 是 Show 当前广告的错误（原资源问题）
            if (listener != null) {
                // Code -1 marks errors raised by this adapter rather than by the SDK.
                listener.onVideoError(-1, "third source error");
            }
            // Removing again is harmless when nothing is stored under this adId.
            clearShowedReward(adId);
        }
    }

    @Override
    public void showInterstitialAd(Context context, InterstitialAd ad, OnInterstitialShowListener listener) {

        String adId = ad.getAdId();
        String placementId = ad.getPlacementId();

        // Null when the load never succeeded or the ad was already shown and cleared.
        PAGInterstitialAd interstitialAd = interstitialAds.get(adId);
        if (interstitialAd != null) {
            errorLog(placementId, "interstitial show start");
            // Interstitial interaction events are relayed one to one; no reward or failure
            // callbacks exist for this format.
            interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {

                @Override
                public void onAdShowed() {
                    errorLog(placementId, "interstitial onAdShow");
                    if (null != listener) {
                        listener.onInterstitialImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    errorLog(placementId, "interstitial onAdVideoBarClick");
                    if (null != listener) {
                        listener.onInterstitialClick();
                    }
                }

                @Override
                public void onAdDismissed() {
                    errorLog(placementId, "interstitial onAdClose");
                    if (null != listener) {
                        listener.onInterstitialClose();
                    }

                    // As with rewarded ads, dismissal makes the interstitial single-use.
                    clearShowedInterstitial(adId);
                }
            });

            // Same Activity cast on getContext() as the rewarded show.
            interstitialAd.show((Activity) getContext());
        } else {
            errorLog(placementId, "interstitial show error,callback error");


            if (listener != null) {
                // Code -1 marks an adapter-side error: no loaded interstitial was stored for this
                // adId.
                listener.onInterstitialError(-1, "third source error");
            }
            clearShowedInterstitial(adId);
        }
    }

    @Override
    public void loadBannerAd(Context context,
                             String placementId,
                             String networkSlotId, String adId,
                             AdUnitEntity mediationAdUnit, AdSize adSize, OnBannerAdListener bannerListener) {
        errorLog(placementId, "banner load start");
        // The banner is requested at the mediation AdSize dimensions, e.g. a width of 320 and
        // height of 50 give PAGBannerSize(320, 50); networkSlotId is used even while isDebug() is
        // true.
        PAGBannerSize bannerSize = new PAGBannerSize(adSize.getWidth(), adSize.getHeight());
        PAGBannerAd.loadAd(networkSlotId, new PAGBannerRequest(bannerSize), new PAGBannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                errorLog(placementId, "banner onError code:" + code + ",message:" + message);
                if (bannerListener != null) {
                    bannerListener.onAdError(code, message);
                }
            }

            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                errorLog(placementId, "banner onAdLoaded");
                if (ad != null) {
                    // A second onAdLoaded for an adId already in bannerLoad neither saves the ad
                    // nor notifies the listener.
                    if (!bannerLoad.containsKey(adId)) {
                        bannerLoad.put(adId, true);
                        // 绑定 adId
                        saveBannerAd(adId, ad);

                        if (bannerListener != null) {
                            bannerListener.onAdLoaded(null);
                        }
                    }
                } else {
                    // A null ad from a success callback is turned into a load error with code -1.
                    errorLog(placementId, "banner onError code:-1, message : return no ad");
                    // Can't load this ad
                    if (bannerListener != null) {
                        bannerListener.onAdError(-1, "third banner load error");
                    }
                }
            }
        });
    }

    /**
     * Overwrites any banner already stored under the same adId.
     */
    private void saveBannerAd(String adId, PAGBannerAd bannerAd) {
        bannerAdMap.put(adId, bannerAd);
    }

    private PAGBannerAd getBannerAd(String adId) {
        // A stored null and a missing key both come back as null.
        if (bannerAdMap.containsKey(adId)) {
            return bannerAdMap.get(adId);
        }

        return null;
    }

    /**
     * Only the map entry is removed; destroying the PAG banner is left to destroyBannerAd.
     */
    private void removeBannerAd(String adId) {
        bannerAdMap.remove(adId);
    }

    @Override
    public void showBannerAd(NoxBannerView bannerView, BannerAd bannerAdEntity, OnBannerShowListener bannerShowListener) {
        String placementId = bannerAdEntity.getPlacementId();
        String adId = bannerAdEntity.getAdId();

        // Null when the load never succeeded or destroyBannerAd already ran for this adId.
        PAGBannerAd bannerAd = getBannerAd(adId);
        if (null == bannerAd) {
            // third banner source is null
            if (bannerShowListener != null) {
                // The show stops here without touching bannerView, so any banner already in it
                // stays.
                bannerShowListener.onBannerError(-1, "third source error");
            }
            return;
        }

        errorLog(placementId, "banner show start");
        bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {

            @Override
            public void onAdShowed() {
                errorLog(placementId, "banner onAdShow");
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerImpression();
                }
            }

            @Override
            public void onAdClicked() {
                errorLog(placementId, "banner onAdClicked");
                if (bannerShowListener != null) {
                    bannerShowListener.onBannerClick();
                }
            }

            // Banner dismissal is not forwarded to the show listener.
            @Override
            public void onAdDismissed() {
            }
        });

        // RelativeLayout params with wrap-content size and CENTER_HORIZONTAL, so the banner keeps
        // its own size and sits centered across the container.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Clearing first means a repeated show leaves only one banner view in the container.
        bannerView.removeAllViews();
        bannerView.addView(bannerAd.getBannerView(), adParams);
    }

    /**
     * Destroys the stored PAG banner if there is one, then removes its map entry; bannerLoad keeps
     * the adId.
     */
    @Override
    public void destroyBannerAd(BannerAd bannerAdEntity) {
        String adId = bannerAdEntity.getAdId();
        PAGBannerAd bannerAd = getBannerAd(adId);
        errorLog("banner destroy");
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        removeBannerAd(adId);
    }

    @Override
    public boolean isRewardedVideoAvailable(String adId) {
        // An ad counts as available only if it is stored and, when a load time exists, still
        // within the age limit.
        if (rewardedAds.containsKey(adId)) {
            PAGRewardedAd rewardedAd = rewardedAds.get(adId);
            // Stays 0 when no time was recorded, and 0 skips the age check entirely.
            long createTime = 0;
            if (adCreateTimeMap.containsKey(adId)) {
                // The stored Long is unboxed. A null value leaves createTime at 0,
                // which counts as fresh.
                Long loadTime = adCreateTimeMap.get(adId);
                if (loadTime != null) {
                    createTime = loadTime;
                }
            }

            // 60*60 = 3600, adsource expired by 60 minute，
            return rewardedAd != null && (createTime == 0 || isInPeriodTime(createTime, 3600));
        }
        // False when the ad never loaded, failed to reload or was already shown and cleared.
        return false;
    }

    @Override
    public boolean isInterstitialAvailable(String adId) {
        // Same rule as isRewardedVideoAvailable, applied to the interstitial map.
        if (interstitialAds.containsKey(adId)) {
            PAGInterstitialAd pagInterstitialAd = interstitialAds.get(adId);
            // A missing or null timestamp leaves 0, which skips the age check.
            long createTime = 0;
            if (adCreateTimeMap.containsKey(adId)) {
                Long loadTime = adCreateTimeMap.get(adId);
                if (loadTime != null) {
                    createTime = loadTime;
                }
            }

            // 60*60 = 3600, adsource expired by 60 minute，
            return pagInterstitialAd != null && (createTime == 0 || isInPeriodTime(createTime, 3600));
        }
        // False when no interstitial is stored for this adId.
        return false;
    }

    /**
     * Removes only the ad, not its load time; a later load under the same adId writes a new time
     * anyway.
     */
    public void clearShowedInterstitial(String adId) {
        interstitialAds.remove(adId);
    }

    /**
     * Like clearShowedInterstitial, this leaves the adId's timestamp in adCreateTimeMap.
     */
    public void clearShowedReward(String adId) {
        rewardedAds.remove(adId);
    }

    /**
     * Any Exception from getSDKVersion yields "Unknown"; Errors are not caught.
     */
    @Override
    public String getMediationSDKVersion() {
        String version;
        try {
            version = PAGSdk.getSDKVersion();
        } catch (Exception e) {
            e.printStackTrace();
            version = "Unknown";
        }

        return version;
    }

    /**
     * Does nothing and never calls the listener.
     */
    @Override
    public void initAppOpenAds(Application application, String placementId, OnAppOpenAdsInitListener listener) {

    }

    @Override
    public void loadAppOpenAds(Context ctx, String placementId,
                               String networkSlotId, String adId,
                               AdUnitEntity adUnitEntity, AdSize adSize, OnAppOpenAdsLoadListener listener) {
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        // The request's only setting is a timeout of 5000.
        request.setTimeout(5000);

        errorLog(placementId, "appOpen load start");
        PAGAppOpenAd.loadAd(networkSlotId, request, new PAGAppOpenAdLoadListener() {

            @Override
            public void onError(int code, String message) {
                errorLog(placementId, "appOpne onError code:" + code + ",msg:" + message);
                if (listener != null) {
                    // Only the SDK's code is kept; its message is replaced by a fixed text.
                    listener.onAppOpenAdsLoadFailed(code, "appOpen ad loade failed");
                }
            }

            @Override
            public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
                errorLog(placementId, "appOpen load success");

                // Overwrites any app-open ad stored earlier under this adId.
                appOpenAds.put(adId, pagAppOpenAd);
                // Recorded even though isAppOpenAdAvailable applies no age check;
                // clearShowedAppOpenAd removes it.
                adCreateTimeMap.put(adId, System.currentTimeMillis());

                if (listener != null) {
                    // Null stands in for the ad entity, as in the other load paths.
                    listener.onAppOpenAdsLoadSuccess(null);
                }

            }
        });
    }

    @Override
    public void showAppOpenAds(Context context, AppOpenAd ad, OnAppOpenAdsShowListener listener) {
        String adId = ad.getAdId();
        String placementId = ad.getPlacementId();

        // Null when the load never succeeded or the ad was already shown and cleared.
        PAGAppOpenAd appOpenAd = appOpenAds.get(adId);
        if (appOpenAd != null) {
            errorLog(placementId, "appOpen show start");
            appOpenAd.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    errorLog(placementId, "showAppOpenAds onAdImpression");
                    if (listener != null) {
                        listener.onAppOpenAdsImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    // 点击创意
                    errorLog(placementId, "showAppOpenAds onAdClick");
                    if (listener != null) {
                        listener.onAppOpenAdsClick();
                    }
                }

                @Override
                public void onAdDismissed() {
                    errorLog(placementId, "showAppOpenAds onAdClose");
                    if (listener != null) {
                        listener.onAppOpenAdsClose();
                    }

                    // Clears both the ad and its timestamp, so each app-open ad is shown once.
                    clearShowedAppOpenAd(adId);
                }
            });

            // Unlike the rewarded and interstitial paths, the context argument itself is cast to
            // Activity; a non-Activity context throws ClassCastException.
            appOpenAd.show((Activity) context);
        } else {
            errorLog(placementId, "appOpen s0how error,no source");
            if (listener != null) {
                // Code -1 marks an adapter-side error: no app-open ad was stored for this adId.
                listener.onAppOpenAdsError(-1, "ad source is null");
            }
            clearShowedAppOpenAd(adId);
        }
    }

    /**
     * Availability only needs a non-null stored ad; no age limit applies to app-open ads.
     */
    @Override
    public boolean isAppOpenAdAvailable(String adId) {
        return appOpenAds.containsKey(adId) && appOpenAds.get(adId) != null;
    }

    /**
     * Used both after dismissal and when a show finds nothing stored, so a stale timestamp never
     * outlives its ad.
     */
    public void clearShowedAppOpenAd(String adId) {
        appOpenAds.remove(adId);
        adCreateTimeMap.remove(adId);
    }

    @Override
    public void loadNativeAd(Context ctx, String placementId,
                             String networkSlotId, String adId,
                             AdUnitEntity adUnitEntity, AdSize adSize, OnNativeLoadListener loadListener) {
        // A request with default options; no debug slot substitution applies to native ads.
        PAGNativeRequest nativeRequest = new PAGNativeRequest();

        PAGNativeAd.loadAd(networkSlotId, nativeRequest, new PAGNativeAdLoadListener() {
            @Override
            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                errorLog(placementId + " nativeAd load success");
                // No timestamp is stored for native ads; a later load under the same adId replaces
                // this one.
                nativeAds.put(adId, pagNativeAd);
                if (loadListener != null) {
                    loadListener.onNativeLoadSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                errorLog(placementId + " nativeAd load failed:" + code + " message:" + message);
                if (loadListener != null) {
                    // The SDK's code and message pass through unchanged.
                    loadListener.onNativeLoadFailed(code, message);
                }
            }
        });
    }

    @Override
    public void showNativeAd(NoxNativeView noxNativeView, NativeAd nativeAd, OnNativeShowListener nativeShowListener) {
        // An ad that was never loaded or has been destroyed ends the show with a template error.
        if (nativeAds.get(nativeAd.getAdId()) == null) {
            nativeShowListener.onTemplateError(-1, "nativeAd is null");
            errorLog( nativeAd.getPlacementId() + " NativeAd show error, nativeAd is null");
            return;
        }
        // Only template type -1, the custom layout, is rendered; any other type ends in
        // onTemplateError.
        int templateType = nativeAd.getTemplateType();

        errorLog(nativeAd.getPlacementId() + " NativeAd show start");
        // -1: custom template
        if (templateType == -1) {

            // tiktok 的custom native view一定是CustomNoxNativeView
            if (noxNativeView instanceof CustomNoxNativeView) {
                // If the view is not a CustomNoxNativeView, nothing is rendered and no listener is
                // called.
                final CustomNoxNativeView customNoxNativeView = (CustomNoxNativeView) noxNativeView;
                // The call-to-action, icon and head views are interaction views, while only the
                // call-to-action is also a click view.
                List<View> interactionViews = new ArrayList<View>();
                List<View> clickViews = new ArrayList<View>();
                interactionViews.add(customNoxNativeView.getCallToAction());
                interactionViews.add(customNoxNativeView.getAdIconView());
                interactionViews.add(customNoxNativeView.getHeadView());

                clickViews.add(customNoxNativeView.getCallToAction());

                PAGNativeAd pagNativeAd = nativeAds.get(nativeAd.getAdId());
                // A new TextView is passed as the dislike view; nothing in this method adds it to
                // a layout.
                TextView dislikeView = new TextView(noxNativeView.getContext());
                // Registration binds the views and routes impressions and clicks to
                // nativeShowListener; dismissal is only logged.
                pagNativeAd.registerViewForInteraction(customNoxNativeView, interactionViews, clickViews, dislikeView, new PAGNativeAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        errorLog(nativeAd.getPlacementId() , "native show success");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        errorLog(nativeAd.getPlacementId(),"native clicked");
                        if (nativeShowListener != null) {
                            nativeShowListener.onTemplateClick();
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        errorLog(nativeAd.getPlacementId(),"native dissmiss");
                    }
                });

                // Content is filled after registerViewForInteraction has bound the views; the
                // filler also receives the show listener.
                TikTokCustomNativeViewFiller.fillIntoNoxCustomNativeView(customNoxNativeView, nativeAd, pagNativeAd, nativeShowListener);
            }
        } else {
            // Non-custom templates are rejected with code -1.
            nativeShowListener.onTemplateError(-1, "templateType is not custom");
        }
    }

    /**
     * Removes the stored ad only; no release call is made on the PAG native ad. A null or unknown
     * adId does nothing.
     */
    @Override
    public void destroyNativeAd(String adId) {
        if (adId != null) {
            PAGNativeAd pagNativeAd = nativeAds.get(adId);
            if (pagNativeAd != null) {
                nativeAds.remove(adId);
            }
        }
    }

    @Override
    public boolean isNativeAdValid(String adId) {
        // True only when a non-null ad is stored under a non-null adId; no age check applies.
        if (adId != null) {
            PAGNativeAd pagNativeAd = nativeAds.get(adId);
            if (pagNativeAd != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Fixed adapter version string, separate from the SDK version reported by
     * getMediationSDKVersion.
     */
    @Override
    public String getAdapterVersion() {
        return "4.9.0.8";
    }
}
