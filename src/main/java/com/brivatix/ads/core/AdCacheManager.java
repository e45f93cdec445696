/*
 * Caches loaded ad wrappers in one process-wide instance under two indexes: one by spot id alone,
 * and one by placement id then spot id. setCachedAd writes a wrapper into both indexes and
 * removeAdOnImpression deletes it from both, while each getter reads one index after checking
 * capping and pacing. Invalid wrappers are pruned lazily during reads, and only from the index
 * that the read walks.
 */
package com.brivatix.ads.core;

import android.text.TextUtils;

import com.brivatix.ads.AdInfo;
import com.brivatix.ads.base.AdWrapper;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import san.util.ContextHolder;
import san.ac.AdCapping;
import san.ac.AdPacing;

public class AdCacheManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile AdCacheManager instance;
    private final Map<String, Map<String, AdWrapper>> placementAds = new ConcurrentHashMap<>();
    private final Map<String, AdWrapper> spotAds = new ConcurrentHashMap<>();

    private AdCacheManager() {

    }

    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the placement is capped or has no wrappers map; otherwise it skips
     * wrappers whose platform is paced or capped and keeps the winner of pairwise comparisons.
     */
    public AdWrapper getCachedAdByPlacementId(final String placementId) {
        if (AdCapping.isPlaceOutOfCap(ContextHolder.getContext(), placementId)) {
            return null;
        }
        final Map<String, AdWrapper> spotAdMap = placementAds.containsKey(placementId) ?
                placementAds.get(placementId) : null;

        if (spotAdMap == null) {
            return null;
        }
        AdWrapper result = null;
        Iterator<AdWrapper> iterator = spotAdMap.values().iterator();
        while (iterator.hasNext()) {
            AdWrapper wrapper = iterator.next();
            if (!wrapper.isValid()) {
                iterator.remove();
                continue;
            }
            if (AdPacing.isSpotInPacing(ContextHolder.getContext(), placementId, wrapper.getPlatform())) {
                continue;
            }
            if (AdCapping.isSpotOutOfCap(ContextHolder.getContext(), placementId, wrapper.getPlatform(), false)) {
                continue;
            }
            // The first eligible wrapper is kept, and each later one replaces it unless
            // result.win(wrapper) is true. For example, with A, B and C eligible and A.win(B)
            // false, B is then compared with C.
            if (result == null) {
                result = wrapper;
            } else if (!result.win(wrapper)) {
                result = wrapper;
            }
        }

        return result;
    }

    /**
     * Pruning here touches only the spot index, so an invalid entry for the requested spot is
     * dropped there and null is returned.
     */
    public AdWrapper getCachedAdBySpotId(AdInfo adInfo) {
        if (spotAds.isEmpty()) {
            return null;
        }
        if (AdPacing.isSpotInPacing(ContextHolder.getContext(), adInfo)) {
            return null;
        }
        if (AdCapping.isSpotOutOfCap(ContextHolder.getContext(), adInfo)) {
            return null;
        }
        for (Iterator<AdWrapper> iterator = spotAds.values().iterator(); iterator.hasNext();) {
            AdWrapper wrapper = iterator.next();
            if (!wrapper.isValid()) {
                iterator.remove();
            }
        }
        return spotAds.get(adInfo.getSpotId());
    }

    public void removeAdOnImpression(AdWrapper adWrapper) {
        String placementId = adWrapper.getPlacementId();
        String spotId = adWrapper.getSpotId();
        spotAds.remove(spotId);
        Map<String, AdWrapper> spotAdMap = placementAds.containsKey(placementId) ?
                placementAds.get(placementId) : null;
        if (spotAdMap != null) {
            spotAdMap.remove(spotId);
        }
    }

    /**
     * A wrapper whose spot id is already cached replaces the earlier entry in the spot index and
     * in this placement's map.
     */
    public void setCachedAd(String placementId, AdWrapper adWrapper) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        if (adWrapper == null) {
            return;
        }
        spotAds.put(adWrapper.getSpotId(), adWrapper);
        Map<String, AdWrapper> spotAdMap = placementAds.containsKey(placementId) ?
                placementAds.get(placementId) : null;
        if (spotAdMap == null) {
            spotAdMap = new ConcurrentHashMap<>();
            placementAds.put(placementId, spotAdMap);
        }
        spotAdMap.put(adWrapper.getSpotId(), adWrapper);
    }
}
