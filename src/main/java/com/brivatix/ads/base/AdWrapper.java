/*
 * Wraps a loaded ad with the AdInfo it was loaded for and the time the wrapper was built, exposing
 * both through getters that tolerate a missing AdInfo or ad. A wrapper counts as valid while it is
 * not consumed and its ad reports ready. onImpression consumes it, records the show, reports it
 * and removes it from the cache. win ranks two wrappers by placement level on a cold start and by
 * bid otherwise.
 */
package com.brivatix.ads.base;

import android.content.Context;

import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.core.AdCacheManager;
import com.brivatix.mads.base.BaseMadsAd;

import java.util.Map;

import san.ac.AdControlManager;
import san.entity.AdEntity;
import san.funnel.AdStatsReporter;
import san.util.ContextHolder;

public class AdWrapper extends AdEntity {

    /**
     * Set to true by onImpression and by the subclasses' display paths, and nothing here resets
     * it, so once set, isValid stays false for this wrapper.
     */
    protected boolean consumed;
    protected boolean fastReturn;
    protected SANBaseAd sanAd;

    private final AdInfo adInfo;
    private final long loadedTime;      // ad loaded time

    public AdWrapper(AdInfo adInfo, SANBaseAd sanAd) {
        this.adInfo = adInfo;
        this.sanAd = sanAd;
        this.loadedTime = System.currentTimeMillis();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getAdType() {
        return adInfo == null ? null : adInfo.getAdType();
    }

    int getPriority() {
        // Returns -1 when there is no AdInfo, so such a wrapper ranks below any level of 0 or
        // more.
        return adInfo == null ? -1 : adInfo.getLevel();
    }

    public AdFormat getFormat() {
        return adInfo == null ? null : adInfo.getAdFormat();
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public Map<String, String> getLocalExtras() {
        return adInfo == null ? null : adInfo.getLocalExtras();
    }

    public String getPlacementId() {
        return adInfo == null ? "" : adInfo.getPlacementId();
    }

    public String getPlatform() {
        return adInfo == null ? null : adInfo.getNetworkId();
    }

    public SANBaseAd getSanAd() {
        return sanAd;
    }

    public String getSpotId() {
        return sanAd == null ? "" : sanAd.getSpotId();
    }

    public String getTrackKey() {
        return sanAd == null ? "" : sanAd.getTrackKey();
    }

    public boolean isAdReady() {
        return sanAd != null && sanAd.isAdReady();
    }

    public boolean isFastReturn() {
        return fastReturn;
    }

    public boolean isFromDB() {
        // The cast is guarded by isMads, so ads that are not BaseMadsAd report false.
        return isMads() && ((BaseMadsAd) sanAd).isFromDB();
    }

    public boolean isMads() {
        return sanAd instanceof BaseMadsAd;
    }

    public boolean isValid() {
        return !consumed && isAdReady();
    }

    public void onImpression() {
        // Marked consumed first, so the wrapper is already invalid when it is removed from the
        // cache.
        consumed = true;
        Context context = ContextHolder.getContext();
        AdControlManager.getInstance(context).recordShow(getPlacementId(), getPlatform());
        AdStatsReporter.reportAdShowed(context, this, null);
        AdCacheManager.getInstance().removeAdOnImpression(this);
    }

    public void setAdActionListener(IAdListener.AdActionListener adActionListener) {
        if (sanAd != null) {
            sanAd.setAdActionListener(adActionListener);
        }
    }

    long getBid() {
        // Returns -1 when no ad is attached, so any non-negative bid beats it.
        return sanAd == null ? -1 : sanAd.getBid();
    }

    public void setFastReturn(boolean fastReturn) {
        this.fastReturn = fastReturn;
    }

    public void setSanAd(SANBaseAd sanAd) {
        this.sanAd = sanAd;
    }

    // whether this ad beats the given one
    public boolean win(AdWrapper newAd) {
        // A missing or no-longer-valid rival always loses, so this ad wins.
        if (newAd == null || !newAd.isValid()) {
            return true;
        }
        if (adInfo.isColdStart()) { // 如果是冷启动加载，按展示位优先，直接对比展示位
            return getPriority() > newAd.getPriority();
        }
        // The comparison is strictly greater: bids of 120 against 80 give true, but equal bids
        // give false, so a tie goes to the other ad.
        return getBid() > newAd.getBid();
    }
}
