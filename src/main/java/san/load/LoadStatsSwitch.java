package san.load;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Cloud switch that turns off the per-item load stats (AD_LoadResult, AD_NotSupport); on by default.
 */
public class LoadStatsSwitch {

    public static boolean isStatsDisabled() {
        return ConfigStore.getBoolean(ContextHolder.getContext(), "load_stats_disabled", false);
    }
}
