/*
 * Each getter parses the stored JSON again on every call and looks up the format's object by its
 * name. A missing or unparsable config, a null format, a format missing from the config or a
 * missing key each give that getter's default.
 */
package san.loader;

import com.brivatix.ads.AdFormat;

import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Load timings per ad format from the cloud config "load_time_config", e.g.
 * {"interstitial":{"delay_time":1000,"wait_time":0,"anchor_time_out":3000,"anchor_wait_time":1000}}.
 * When it is set, it replaces the timings of the placements' own layer config.
 */
class LoadTimeConfig {

    private static JSONObject getConfig() {
        // Any exception, including one from an absent or malformed value, becomes null.
        try {
            return new JSONObject(ConfigStore.getString(ContextHolder.getContext(), "load_time_config"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True whenever the stored string parses as a JSON object, even one with no entry for any
     * format.
     */
    static boolean hasFormatConfig() {
        return getConfig() != null;
    }

    private static long get(AdFormat format, String key, long def) {
        JSONObject config = getConfig();
        JSONObject formatConfig = config == null || format == null ? null : config.optJSONObject(format.getName());
        // With the example config, getWaitTime for interstitial gives 0, while getDelayTime for a
        // format that is not listed falls back to 1000.
        return formatConfig == null ? def : formatConfig.optLong(key, def);
    }

    static long getDelayTime(AdFormat format) {
        return get(format, "delay_time", 1000L);
    }

    static long getWaitTime(AdFormat format) {
        return get(format, "wait_time", 0L);
    }

    static long getAnchorTimeOut(AdFormat format) {
        return get(format, "anchor_time_out", 3000L);
    }

    static long getAnchorWaitTime(AdFormat format) {
        return get(format, "anchor_wait_time", 1000L);
    }
}
