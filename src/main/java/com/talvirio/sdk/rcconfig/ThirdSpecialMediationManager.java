/*
 * Routes placements to a third-party mediation network chosen by remote config. Each fetch method
 * reads a source, an app id and an ad unit id from RCConfigManager and registers them through
 * createAdConfig. It then hands the fetch to ThirdSpecialMediationManagerHelper. createAdConfig
 * records two pieces of shared state: the placement id in the list read by
 * isThirdSpecialMediationBranch, and the source name in pidMatchedNetwork. hasAvailableAd and the
 * show methods read that name back, so a fetch must run for a placement first; otherwise the
 * helper receives a null network name.
 */
package com.talvirio.sdk.rcconfig;

import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.AdUnitSelector;
import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsShowListener;
import com.talvirio.sdk.crazycache.config.PlacementConfigCache;
import com.talvirio.sdk.crazycache.entity.SSPThirdMediationAdConfigEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.logger.AdLogger;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.utils.AdSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdSpecialMediationManager {
    private static final String TAG = "[ThirdSpecialManager]";
    private static ThirdSpecialMediationManager instance;
    /**
     * Placements that have passed through any fetch method; createAdConfig checks contains before
     * adding, so an id appears at most once, and entries are never removed.
     */
    private List<String> thirdSpecialMediationPlacementIds = new ArrayList<>();
    /**
     * Latest source per placement; every fetch overwrites it, so the show methods use whichever
     * network the last fetch for that placement named.
     */
    private Map<String, String> pidMatchedNetwork = new HashMap<>();

    public static ThirdSpecialMediationManager getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManager();
        }
        return instance;
    }

    public boolean isThirdSpecialMediationBranch(String placementId) {
        return thirdSpecialMediationPlacementIds.contains(placementId);
    }

    public void fetchRewardedVideoByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        AdLogger.log(TAG + " work for pid:" + placementId + ",start reward third fetch");
        String fetchSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
        String fetchAppId = RCConfigManager.getInstance().getRCConfigAppId(placementId);
        String fetchAdUnitId;
        // The user-layer ad unit is chosen only when the source is exactly "AppLovin" and the user
        // layer is enabled for this placement. Any other source, or a disabled layer, falls back
        // to the ad unit id from remote config.
        if (fetchSource.equals("AppLovin") && RCConfigManager.getInstance().isUerLayerEnable(placementId)) {
            AdLogger.log(TAG + "word for pid:" + placementId + ", user layer: true");
            fetchAdUnitId = AdUnitSelector.getInstance().getUserLayerAdUnitId(placementId);
            AdLogger.log("reward third fetch adUnitId:" + fetchAdUnitId);
        } else {
            AdLogger.log(TAG + "word for pid:" + placementId + ", user layer: false");
            fetchAdUnitId = RCConfigManager.getInstance().getRCConfigAdUnitId(placementId);
        }
        // Each fetch method passes its own fixed type code (3 here, 5, 4, 2 and 7 in the others);
        // createAdConfig stores it as the unit type and as the placement's ad type.
        createAdConfig(placementId, fetchSource, fetchAppId, fetchAdUnitId, 3);
        ThirdSpecialMediationManagerHelper.getInstance().fetchRewardedVideo(placementId, fetchSource, listener);
    }

    public void fetchInterstitialByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        AdLogger.log(TAG + " work for pid:" + placementId + ",start interstitial third fetch");
        String fetchSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
        String fetchAppId = RCConfigManager.getInstance().getRCConfigAppId(placementId);
        String fetchAdUnitId = RCConfigManager.getInstance().getRCConfigAdUnitId(placementId);
        createAdConfig(placementId, fetchSource, fetchAppId, fetchAdUnitId, 5);
        ThirdSpecialMediationManagerHelper.getInstance().fetchInterstitial(placementId, fetchSource, listener);
    }

    public void fetchBannerByMediationBranch(AdSize size, String placementId, int reloadSeconds, OnAdCacheStartListener listener) {
        AdLogger.log(TAG + " work for pid:" + placementId + ",start banner third fetch");
        String fetchSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
        String fetchAppId = RCConfigManager.getInstance().getRCConfigAppId(placementId);
        String fetchAdUnitId = RCConfigManager.getInstance().getRCConfigAdUnitId(placementId);
        createAdConfig(placementId, fetchSource, fetchAppId, fetchAdUnitId, 4);
        AdSizeUtils.checkAdSize(size);
        ThirdSpecialMediationManagerHelper.getInstance().fetchBanner(placementId, fetchSource, size, reloadSeconds, listener);
    }

    public void fetchNativeByMediationBranch(int capacity, AdSize size, String placementId, OnAdCacheStartListener listener) {
        AdLogger.log(TAG + " work for pid:" + placementId + ",start native third fetch");
        String fetchSource;
        String fetchAppId;
        String fetchAdUnitId;
        // Native ads shown on a banner placement take all three values from the native-banner
        // config, so source, app id and ad unit id always come from the same branch.
        if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
            fetchAdUnitId = RCConfigManager.getInstance().getRCConfigNativeBannerAdUnitId(placementId);
            fetchSource = RCConfigManager.getInstance().getRCConfigNativeBannerSource(placementId);
            fetchAppId = RCConfigManager.getInstance().getRCConfigNativeBannerAppId(placementId);
        } else {
            fetchSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
            fetchAppId = RCConfigManager.getInstance().getRCConfigAppId(placementId);
            fetchAdUnitId = RCConfigManager.getInstance().getRCConfigAdUnitId(placementId);
        }
        createAdConfig(placementId, fetchSource, fetchAppId, fetchAdUnitId, 2);
        ThirdSpecialMediationManagerHelper.getInstance().fetchNative(placementId, fetchSource, size, capacity, listener);
    }

    public void fetchAppOpenByMediationBranch(String placementId, OnAdCacheStartListener listener) {
        Log.e(TAG, "work for pid:" + placementId + "start AppOpen third fetch");
        String fetchSource = RCConfigManager.getInstance().getRCConfigSource(placementId);
        String fetchAppId = RCConfigManager.getInstance().getRCConfigAppId(placementId);
        String fetchAdUnitId = RCConfigManager.getInstance().getRCConfigAdUnitId(placementId);
        createAdConfig(placementId, fetchSource, fetchAppId, fetchAdUnitId, 7);
        ThirdSpecialMediationManagerHelper.getInstance().fetchAppOpen(placementId, fetchSource, listener);
    }


    // Registers a placement config for the third-party network unless one is already cached
    private void createAdConfig(String placementId, String adSource, String appId, String adUnitId, int adUnitType) {
        // These two updates run before the early return below, so the network name and branch
        // membership are refreshed on every fetch even when a config is already cached.
        pidMatchedNetwork.put(placementId, adSource);
        if (!thirdSpecialMediationPlacementIds.contains(placementId)) {
            thirdSpecialMediationPlacementIds.add(placementId);
        }
        PlacementEntity placementEntity;
        // An existing cached config, from the server or an earlier fetch, wins. Example: a first
        // fetch registers ad unit X; a later fetch where remote config now returns Y leaves X in
        // the cache and skips AdPlacementManager init, yet pidMatchedNetwork still takes the new
        // source.
        if (PlacementConfigCache.getInstance().getPlacementConfig(placementId) != null) {
            return;
        } else {
            SSPThirdMediationAdConfigEntity thirdMediationConfig = new SSPThirdMediationAdConfigEntity();
            ArrayList<AdUnitEntity> adUnitEntityArrayList = new ArrayList<>();
            AdUnitEntity adUnitEntity = new AdUnitEntity();
            adUnitEntity.setAdSource(adSource);
            // The remote-config ad unit id serves as both the source id and the ad unit id of the
            // single unit.
            adUnitEntity.setSourceId(adUnitId);
            adUnitEntity.setNetworkAppId(appId);
            adUnitEntity.setAdUnitId(adUnitId);
            adUnitEntity.setType(adUnitType);
            adUnitEntity.setAdUnitType(adUnitType);
            // Both auto-refresh flags are read from the Telnono options at creation time. Because
            // cached configs are never rebuilt, a later change to these options does not reach an
            // entity that already exists.
            adUnitEntity.setBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
            adUnitEntity.setThirdBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());
            adUnitEntityArrayList.add(adUnitEntity);
            thirdMediationConfig.setAdRequestSettings(adUnitEntityArrayList);
            placementEntity = new PlacementEntity();
            placementEntity.setPlacementId(placementId);
            placementEntity.setAdType(adUnitType);
            placementEntity.setThirdMediationConfig(thirdMediationConfig);
        }

        // cache config
        PlacementConfigCache.getInstance().putPlacementConfig(placementId, placementEntity, false);
        // The source is stored in the config cache as well as in pidMatchedNetwork, and
        // AdPlacementManager is then initialized with the same entity object that was just cached.
        PlacementConfigCache.getInstance().putPlacementSource(placementId, adSource);
        AdPlacementManager.getInstance().initAdPlacementManager(placementId, placementEntity);

    }

    public boolean hasAvailableAd(String placementId) {
        String thirdSDKName = pidMatchedNetwork.get(placementId);
        boolean hasReady;
        // For native-on-banner placements, both the placement id and its assembled native-banner
        // id are checked against the same network; an ad ready under either id counts as
        // available.
        if (RCConfigManager.getInstance().isNativeShowOnBannerPlacement(placementId)) {
            String fetchBannerNativePlacementId = AdPlacementManager.getInstance().assembleNativeBannerPlacementId(placementId);
            hasReady = ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(thirdSDKName, placementId)
                    || ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(thirdSDKName, fetchBannerNativePlacementId);
        } else {
            hasReady = ThirdSpecialMediationManagerHelper.getInstance().hasAvailableAd(thirdSDKName, placementId);
        }
        return hasReady;
    }

    public void showInterstitial(String placementId, OnInterstitialShowListener listener) {
        String thirdSDKName = pidMatchedNetwork.get(placementId);
        // When bidding-before-show is enabled, a bidding load for this placement is started first,
        // and the show call runs in either case without waiting on it.
        if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
            BiddingManager.getInstance().startBiddingLoad(placementId, BiddingManager.getInstance().getBiddingConfig(placementId));
        }
        ThirdSpecialMediationManagerHelper.getInstance().showInterstitialAd(thirdSDKName, placementId, listener);
    }

    public void showRewardedVideoAd(String placementId, OnRewardedVideoShowListener listener) {
        String thirdSDKName = pidMatchedNetwork.get(placementId);
        if (RCConfigManager.getInstance().isBiddingLoadBeforeShow()) {
            BiddingManager.getInstance().startBiddingLoad(placementId, BiddingManager.getInstance().getBiddingConfig(placementId));
        }
        ThirdSpecialMediationManagerHelper.getInstance().showRewardedVideoAd(thirdSDKName, placementId, listener);
    }


    public void showAppOpenAd(String placementId, OnAppOpenAdsShowListener listener) {
        String thirdSDKName = pidMatchedNetwork.get(placementId);
        // Unlike the interstitial and rewarded paths, app-open shows start no bidding load and go
        // straight to the helper.
        ThirdSpecialMediationManagerHelper.getInstance().showAppOpenAd(thirdSDKName, placementId, listener);

    }

}
