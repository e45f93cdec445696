/*
 * Exposes stats-reporting settings as static lookups against ConfigStore, fetching the context
 * from ContextHolder afresh on every call, so nothing is cached here and each read reflects the
 * store at that moment. Callers pick the fallback for every numeric setting themselves.
 */
package san.bv;

import san.util.ContextHolder;
import san.util.ConfigStore;

/**
 * Stats settings read through ConfigStore. The integer getters return the caller's default
 * unless the "ad_san_stats_config" entry exists. The two boolean switches skip that check and
 * default to true.
 */
public class StatsConfig {
    public static int getMinUploadInterval(int defValue) {
        // The section key only gates the lookup; the value is then read under its own key, and
        // defValue is passed again so getInt has a fallback when the section exists but this key
        // does not.
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        // The same gate-then-read pattern repeats in every integer getter below, each with its own
        // value key.
        return ConfigStore.getInt(ContextHolder.getContext(), "min_upload_interval", defValue);
    }

    public static boolean isStatsEnabled() {
        // Default true means reporting stays on when the key is absent.
        return ConfigStore.getBoolean(ContextHolder.getContext(), "san_stats_enable", true);
    }

    public static int getSpecialMinUploadCount(int defValue) {
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        return ConfigStore.getInt(ContextHolder.getContext(), "special_min_upload_count", defValue);
    }

    public static int getMedUploadInterval(int defValue) {
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        return ConfigStore.getInt(ContextHolder.getContext(), "med_upload_interval", defValue);
    }

    public static int getMaxUploadEvents(int defValue) {
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        return ConfigStore.getInt(ContextHolder.getContext(), "max_upload_events", defValue);
    }

    public static int getMaxUploadTimes(int defValue) {
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        return ConfigStore.getInt(ContextHolder.getContext(), "max_upload_times", defValue);
    }

    public static boolean isStatsImplEnabled() {
        // Read independently of san_stats_enable; a caller that needs both switches on must check
        // each one.
        return ConfigStore.getBoolean(ContextHolder.getContext(), "san_stats_impl_enable", true);
    }

    public static int getDefUploadInterval(int defValue) {
        if (!ConfigStore.hasConfig(ContextHolder.getContext(), "ad_san_stats_config")) {
            return defValue;
        }
        return ConfigStore.getInt(ContextHolder.getContext(), "def_upload_interval", defValue);
    }
}
