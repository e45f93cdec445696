/*
 * Reads pre-collect switches and a delay from the JSON string stored under "collect_pre" in
 * ConfigStore, and limits how often a pre-collect run may start using a timestamp kept in
 * PrefsHelper. Each getter parses the stored JSON again on every call, so a config change is seen
 * on the next call; a missing, empty or unparseable config makes every flag false.
 */
package san.collect;

import android.text.TextUtils;

import org.json.JSONObject;

import san.settings.PrefsHelper;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.util.TimeUtils;

public class PreCollectConfig {

    /**
     * Set once a run is granted and never cleared here, so later calls in the same process return
     * false even on a new day.
     */
    private static boolean collecting;

    // Allows one pre-collect per process, and none while the last stored run is still within the interval.
    public static boolean shouldPreCollect() {
        if (collecting) return false;
        PrefsHelper prefs = new PrefsHelper(ContextHolder.getContext());
        long now = System.currentTimeMillis();
        long last = prefs.getLong("pre_collect", 0L);
        // With nothing stored, the default 0 is compared against now, so the first call in a fresh
        // install normally grants a run.
        boolean active = TimeUtils.isSameDay(now, last);
        if (!active) {
            // The flag and the new timestamp are both written before returning true, so only the
            // first caller gets this run and a second caller is refused.
            collecting = true;
            prefs.putLong("pre_collect", now);
        }
        return !active;
    }

    public static boolean hasProperties() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return false;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optBoolean("properties", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasParams() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return false;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optBoolean("params",false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasColectParams() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return false;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optBoolean("colect_params", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * General form of the fixed-name getters: an absent key, or a value optBoolean cannot read as
     * a boolean, yields false.
     */
    public static boolean hasKey(String key) {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return false;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasCollectSupplement() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return false;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optBoolean("collect_supplement", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 5000 when the config or its "delay" entry is missing, but 3000 when reading or
     * parsing throws.
     */
    public static long getDelay() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "collect_pre");
            if (TextUtils.isEmpty(config)) return 5000L;
            JSONObject jsonObject = new JSONObject(config);
            return jsonObject.optLong("delay", 5000L);
        } catch (Exception e) {
            return 3000;
        }
    }
}
