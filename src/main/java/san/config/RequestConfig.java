package san.config;

import android.content.Context;

import san.util.ConfigStore;

/**
 * Settings of the config request: timeouts in ms, the number of tries and the cache flag.
 */
public class RequestConfig {

    public static int getMinIntervalToStart() {
        return 15000;
    }

    public static int getMinIntervalToReturn() {
        return 15000;
    }

    public static int getRetryCount() {
        return 3;
    }

    public static boolean isNewCacheRequest(Context context) {
        return ConfigStore.getBoolean(context, "new_cache_request", false);
    }
}
