/*
 * Hands out one loader manager per placement id, picking the mediation-mode or network-mode
 * implementation from the SDK's global mode when it creates one. Managers are held by weak
 * reference in a static map, so a manager nobody else holds can be collected and is rebuilt on the
 * next request.
 */
package com.brivatix.ads.core;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.api.SanAdSdk;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdLoaderManagerFactory {
    private static final Map<String, WeakReference<BaseAdLoaderManager>> loaderManagers = new ConcurrentHashMap<>();

    public static BaseAdLoaderManager getAdLoaderManager(Context context, String placementId) {
        if (loaderManagers.containsKey(placementId)) {
            WeakReference<BaseAdLoaderManager> ref = loaderManagers.get(placementId);
            BaseAdLoaderManager cached = ref != null ? ref.get() : null;
            if (cached != null) {
                return cached;
            }
        }

        BaseAdLoaderManager loaderManager;

        if (SanAdSdk.isMediationMode()) {
            loaderManager = new AdMediationModeLoaderManager(context, placementId);
        } else {
            loaderManager = new AdNetworkModeLoaderManager(context, placementId);
        }
        // Overwrites any entry whose manager was collected.
        loaderManagers.put(placementId, new WeakReference<>(loaderManager));
        return loaderManager;
    }



    public static void removeAdLoaderManager(String placementId) {
        removeAdLoaderManager(placementId, true);
    }

    /**
     * The entry is removed whatever the flag says; onDestroy runs only when the flag is set and
     * the manager is still reachable.
     */
    public static void removeAdLoaderManager(String placementId, boolean onNetworkDestroy) {
        if (!TextUtils.isEmpty(placementId)) {
            WeakReference<BaseAdLoaderManager> weakReference = loaderManagers.remove(placementId);
            BaseAdLoaderManager baseAdLoaderManager = weakReference != null ? weakReference.get() : null;
            if (onNetworkDestroy && baseAdLoaderManager != null) {
                baseAdLoaderManager.onDestroy();
            }
        }
    }
}
