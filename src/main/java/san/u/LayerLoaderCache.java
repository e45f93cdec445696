/*
 * Keeps one LoaderManager per position id in a lazily created singleton, building it on first
 * request from the stored "layer_config" JSON array or, when no active entry matches, from the
 * position id alone. provide() returns the cached loader or builds and caches a new one, then
 * requests a config sync throttled to once a minute; remove() drops an entry so the next provide()
 * rebuilds it.
 */
package san.u;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.core.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import san.loader.LoaderManager;
import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Multi-instance ad loader cache for the layered-loading feature.
 * 多实例分层加载器缓存。
 */
public class LayerLoaderCache {

    private static LayerLoaderCache instance;
    /**
     * Static but assigned only in the private constructor, so it is created and started together
     * with the singleton, and getBgHandlerThread() hands it out.
     */
    private static HandlerThread bgHandlerThread;

    private final Map<String, LoaderManager> cacheMap = new ConcurrentHashMap<>();
    /**
     * Time of the last sync request; starting at 0 lets the first provide() request a sync.
     */
    private long lastTryTime = 0;

    private LayerLoaderCache() {
        try {
            (bgHandlerThread = new HandlerThread("LayerAdLoader.BgHandlerThread")).start();
        } catch (Throwable e) {
            // 后台线程启动失败时忽略
        }
    }

    public static LayerLoaderCache getInstance() {
        if (instance == null) {
            synchronized (LayerLoaderCache.class) {
                // The second null check, made inside the lock, keeps two threads that both saw
                // null from building two instances.
                if (instance == null) {
                    instance = new LayerLoaderCache();
                }
            }
        }
        return instance;
    }

    public LoaderManager provide(String posId, AdFormat format) {
            LoaderManager loader = null;
            if (cacheMap.containsKey(posId)) {
                loader = cacheMap.get(posId);
            } else {
                String layerConfig = ConfigStore.getString(ContextHolder.getContext(), "layer_config");
                loader = initMulti(format, layerConfig, posId);
                if (loader == null) {
                    loader = new LoaderManager(posId, format);

                    try {
                        // Used only as a numeric check: "123" gets one AdInfo with network "Mads",
                        // while "abc" throws here and the loader keeps no items.
                        Integer.valueOf(posId);
                        AdInfo adInfo = new AdInfo(posId, posId, loader.getUuid());
                        adInfo.setAdFormat(format);
                        adInfo.setNetworkId("Mads");
                        loader.addItem(adInfo);
                    } catch (Exception e) {
                        // 非数字 posId，仅写缓存
                    }
                }
                // Inactive loaders are returned but not cached, so the next provide() for the same
                // posId builds a new one.
                if (loader.isActive()) {
                    cacheMap.put(posId, loader);
                }
            }
            // Runs on both the cached and the newly built path.
            trySyncConfig();
            return loader;
        }

    public void remove(String posId) {
        cacheMap.remove(posId);
    }

    public HandlerThread getBgHandlerThread() {
        return bgHandlerThread;
    }

    /** Requests an ad config sync at most once per minute. */
    private void trySyncConfig() {
        // A call 30000 ms after the last request returns here; one at 60000 ms or later requests a
        // sync.
        if (System.currentTimeMillis() - lastTryTime < 60000) {
            return;
        }
        lastTryTime = System.currentTimeMillis();
        ConfigManager.getInstance().tryToSyncAdConfig("start_load");
    }

    /**
     * Uses the first element whose pos_id equals posId; a config that fails to parse, a non-object
     * element or no match all end in null.
     */
    private static LoaderManager initMulti(AdFormat adFormat, String configStr, String posId) {
        try {
            JSONArray configs = new JSONArray(configStr);
            int len = configs.length();
            for (int i = 0; i < len; i++) {
                JSONObject config = configs.getJSONObject(i);
                String configPosId = config.optString("pos_id");
                if (TextUtils.equals(posId, configPosId)) {
                    return createLoader(adFormat, config);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    private static LoaderManager createLoader(AdFormat adFormat, JSONObject multiAdConfig) {
        LoaderManager adLoader = new LoaderManager(adFormat, multiAdConfig);
        // Null lets provide() fall back to a loader built from posId and format.
        if (!adLoader.isActive()) {
            return null;
        }
        return adLoader;
    }

}
