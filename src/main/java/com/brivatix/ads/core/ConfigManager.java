/*
 * Pulls a cloud configuration and stores it through a listener that init supplies. Callers pass a
 * portal name to tryToSyncAdConfig or sync. sync gates the pull three ways: a process-wide busy
 * flag, a 10 s quiet window after an app_init pull, and an age check against the cached fetch
 * time. It then has syncData ask the request object for JSON, and saveRequestData writes each
 * section through putConfig before refreshing mediation. init must run first: until then every
 * read returns its default, every write is dropped and sync returns false.
 */
package com.brivatix.ads.core;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.ads.ZoneIdsHelper;
import com.brivatix.ads.base.ICloudConfigListener;
import com.brivatix.ads.base.IConfigRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import san.util.ContextHolder;
import san.util.ConfigStore;
import san.util.CloudConfigStore;
import san.util.ProcessNameUtils;
import san.sync.CloudSyncer;
import san.log.Logger;
import san.mediation.MediationManager;
import san.stats.AdCommonStats;

public class ConfigManager {
    /**
     * Process-wide guard so only one sync runs at a time; after a successful compareAndSet, each
     * return path in sync clears it again.
     */
    private static final AtomicBoolean sSyncing = new AtomicBoolean(false);
    public static final String COMMON_CONFIG = "common_config";
    public static final String LAYER_CONFIG = "layer_config";
    public static final String CACHE_DATA_TIME = "cache_data_time";
    public static final String CONFIG_VERSION = "config_version";
    public static final String CONFIG_TAG = "config_tag";
    public static final String UPDATE_INTERVAL = "update_interval";
    public static final String UPDATE_INTERVAL_UNSUC = "update_interval_unsuc";

    public static final String PORTAL_APP_INIT = "app_init";
    public static final String PORTAL_START_LOAD = "start_load";

    public static final int CONFIG_TYPE_DEFAULT = 0;

    private static volatile ConfigManager sInstance;
    private ICloudConfigListener mListener;
    private IConfigRequest mRequest;
    /**
     * Set true only after mListener and mRequest are assigned, so a thread that reads true can use
     * both; volatile makes those earlier writes visible to worker threads.
     */
    private volatile boolean mInit;

    private ConfigManager() {

    }

    /**
     * Returns an empty string before init instead of calling the unset listener.
     */
    private String getConfigValue(String key) {
        if (mInit) {
            return mListener.getStringConfig(ContextHolder.getContext(), key, "");
        }
        return "";
    }

    private void refreshMediation() {
        MediationManager.getInstance().refresh();
    }

    /**
     * Returns true only when the request yields a non-null JSON with non-empty text, which is then
     * saved. A null result, such as a not-modified reply or an error code, gives false without
     * saving. An exception whose message carries the bad-response marker schedules one forced sync
     * under the portal BAD_RESP on a background task, and the portal check keeps that sync from
     * scheduling another. Any other exception is logged and mediation is refreshed with the config
     * already stored.
     */
    private boolean syncData(final Context context, final String portal) {
        try {
            Logger.d("Cloud.Manager", "#syncData portal = " + portal);
            JSONObject object = mRequest.request(context, portal);
            if (object != null && !TextUtils.isEmpty(object.toString())) {
                Logger.d("Cloud.Manager", "#syncData success and request json = " + object.toString());
                saveRequestData(context, object);
                AdCommonStats.collectPullResult(context, IConfigRequest.RESULT_SUCCEED_RESPONSE_CODE_NORMAL, portal, object.optLong("duration"));
                return true;
            }
            return false;
        } catch (Exception e) {
            if (!TextUtils.equals(portal, "BAD_RESP") && e.getMessage() != null && e.getMessage().contains(IConfigRequest.RESULT_FAILED_BAD_RESPONSE)) {
                TaskHelper.getInstance().run(new Task() {
                    @Override
                    public void execute() throws Exception {
                        Logger.d("Cloud.Manager", "#syncData: BAD_RESP");
                        sync(context, "BAD_RESP", true);
                    }
                });
                return false;
            }
            Logger.e("Cloud.Manager", "#syncData:" , e);
            refreshMediation();
            return false;
        }
    }


    /**
     * Wall-clock time of the last app_init sync; sync refuses other portals for 10 s after it.
     */
    private static long sAppInitSyncTime = 0;
    /**
     * Cached on first read, and only null triggers a reload, so an empty string from a read before
     * init stays cached.
     */
    public static String sConfigTag = null;

    public static String getConfigTAG() {
        if (sConfigTag == null) {
            sConfigTag = ConfigManager.getInstance().getConfigValue(CONFIG_TAG);
        }
        return sConfigTag;
    }

    /**
     * Read on each call, so the value sent in the request body follows the last saved response.
     */
    public static String getConfigVersion() {
        return ConfigManager.getInstance().getConfigValue(CONFIG_VERSION);
    }


    /**
     * Only non-empty sections overwrite the stored values, so a response without them keeps the
     * previous ones.
     */
    private void saveCptAndOfflineConfig(JSONObject object) {
        String cptConfig = object.optString("cpt_config");
        String offlineConfig = object.optString("offline_config");
        if (!TextUtils.isEmpty(cptConfig)) {
            CloudConfigStore.setCptConfig(cptConfig);
        }
        if (!TextUtils.isEmpty(offlineConfig)) {
            CloudConfigStore.setOfflineConfig(offlineConfig);
        }
    }

    /**
     * Before init this returns def, so shouldRefresh falls back to its default intervals.
     */
    private long getConfigLong(String key, long def) {
        if (mInit) {
            return mListener.getLongConfig(ContextHolder.getContext(), key, def);
        }
        return def;
    }


    private void startSyncer(Context context) {
        CloudSyncer.getInstance(context).start(context);
    }

    /**
     * Any exception stops the remaining steps and is logged and swallowed, leaving the keys
     * already written in place. CACHE_DATA_TIME is written after the config values, so
     * shouldRefresh measures age from this save.
     */
    private void saveRequestData(Context context, JSONObject object) {
        try {
            putConfig(context, CONFIG_VERSION, object.optString(CONFIG_VERSION));
            // A missing key stores the 8 h default that shouldRefresh would otherwise use.
            putConfig(context, UPDATE_INTERVAL, String.valueOf(object.optLong(UPDATE_INTERVAL, TimeUnit.HOURS.toSeconds(8))));
            putConfig(context, LAYER_CONFIG, object.optString(LAYER_CONFIG));

            // save adcolony zone ids
            ZoneIdsHelper.saveAllAdColonyIds(context, object);

            // save common config
            String commonConfig = object.optString(COMMON_CONFIG);
            putConfig(context, COMMON_CONFIG, commonConfig);
            // Each top-level key of common_config is also stored as its own entry; for example
            // {"a":1} stores key a with value "1", besides the raw text under common_config.
            Map<String, String> commonMap = parseCommonConfig(commonConfig);
            if (commonMap.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = commonMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    putConfig(context, entry.getKey(), entry.getValue());
                }
            }

            putConfig(context, CACHE_DATA_TIME, "" + System.currentTimeMillis());

            startSyncer(context);

            saveCptAndOfflineConfig(object);

            // refresh
            refreshMediation();
        } catch (Exception e) {
            Logger.e("Cloud.Manager", "#saveRequestData:" ,  e);
        }
    }


    /**
     * Double-checked locking; because sInstance is volatile, a second thread cannot see a partly
     * built instance.
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized(ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Never returns null: empty text gives an empty map, and a parse failure is swallowed,
     * returning whatever entries were added.
     */
    private Map<String, String> parseCommonConfig(String commonConfig) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(commonConfig)) {
            return map;
        }

        try {
            JSONObject object = new JSONObject(commonConfig);
            Iterator<String> iterator = object.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // malformed config: keep what was parsed so far
        }
        return map;
    }

    /**
     * Before init the write is dropped without any error.
     */
    private void putConfig(Context context, String key, String value) {
        if (mInit) {
            mListener.setConfig(context, key, value);
        }
    }


    /**
     * Decides by the age of the last save. With a saved config the limit is update_interval
     * (default 8 h = 28800 s); without one it is update_interval_unsuc (default 30 min = 1800 s),
     * converted to ms. Example: a save 9 h ago with no override gives 32400000 ms > 28800000 ms,
     * so the config is refreshed. A missing cache time reads as 0, so the age is the whole current
     * epoch time and a refresh is chosen.
     */
    private boolean shouldRefresh(Context context, boolean hasAdConfig) {
        long cacheTime = ConfigStore.getLong(context, CACHE_DATA_TIME, 0);
        long defInterval;
        String key;

        if (hasAdConfig) {
            defInterval = TimeUnit.HOURS.toSeconds(8);
            key = UPDATE_INTERVAL;
        } else {
            defInterval = TimeUnit.MINUTES.toSeconds(30);
            key = UPDATE_INTERVAL_UNSUC;
        }

        long updateInterval = getConfigLong(key, defInterval) * 1000;

        boolean isShouldRefresh = System.currentTimeMillis() - cacheTime > updateInterval;
        Logger.d("Cloud.Manager", "#isShouldRefresh hasAdConfig = " + hasAdConfig + ", isShouldRefresh =  " + isShouldRefresh
                + ", cacheTimeInterval = " + (System.currentTimeMillis() - cacheTime) + ", UpdateInterval = " + updateInterval);
        return isShouldRefresh;
    }

    /**
     * A null listener is ignored, leaving any earlier listener and the init state unchanged.
     */
    public void init(ICloudConfigListener listener, int type) {
        if (listener == null) {
            return;
        }
        mListener = listener;
        mRequest = new ConfigRequest();
        mInit = true;
    }

    public boolean sync(Context context, String portal) {
        return sync(context, portal, false);
    }

    public boolean sync(Context context, String portal, boolean isForceRefresh) {
        // Read before any gate, so both the log and the interval choice in shouldRefresh reflect
        // whether a fetch was ever saved.
        boolean hasAdConfig = ConfigStore.hasConfig(context, CACHE_DATA_TIME);
        Logger.d("Cloud.Manager", "sync portal = " + portal + "; isInit = " + mInit
                + "; isSyncing = " + sSyncing
                + "; sAppInitSyncTime = " + sAppInitSyncTime
                + "; isForceRefresh = " + isForceRefresh
                + "; MediationCloudConfig.hasAdConfig() = " + hasAdConfig + "; process = " + ProcessNameUtils.getProcessName(context));

        if (!mInit) {
            return false;
        }

        // A concurrent call returns false at once rather than waiting for the running one.
        if (!sSyncing.compareAndSet(false, true)) {
            return false;
        }

        // app_init always passes this gate and restarts the window; any other portal within 10000
        // ms is dropped, so start_load 4 s after app_init returns false.
        if (TextUtils.equals(PORTAL_APP_INIT, portal)) {
            sAppInitSyncTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - sAppInitSyncTime < 10 * 1000) {
            sSyncing.set(false);
            return false;
        }

        // A forced call skips the age check; when the check says not yet, only an app_init skip is
        // reported to stats.
        boolean shouldRefresh = isForceRefresh || shouldRefresh(context, hasAdConfig);
        if (!shouldRefresh) {
            if (TextUtils.equals(PORTAL_APP_INIT, portal)) {
                AdCommonStats.collectPullResult(context, IConfigRequest.RESULT_FAILED_INTERVAL, portal, 0);
            }
            sSyncing.set(false);
            return false;
        }
        boolean success = syncData(context, portal);
        if (success) {
            // Set only when a response was saved; a not-modified reply makes syncData return
            // false, so it leaves cloud_init untouched.
            ConfigStore.putString(context, "cloud_init", "true");
        }
        sSyncing.set(false);
        return success;
    }

    public void tryToSyncAdConfig(String portal) {
        tryToSyncAdConfig(portal, false);
    }

    /**
     * Runs sync on a background task with the holder's context, so the caller does not wait for
     * the network.
     */
    public void tryToSyncAdConfig(final String portal, final boolean forceRefresh) {
        TaskHelper.getInstance().run(new Task("Cloud.sync") {
            @Override
            public void execute() {
                sync(ContextHolder.getContext(), portal, forceRefresh);
            }
        });
    }

}
