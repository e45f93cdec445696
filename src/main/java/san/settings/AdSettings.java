package san.settings;

import san.config.AdConfig;

/**
 * Display settings of the full-screen ads, from the "mads_config" store.
 */
public class AdSettings {

    /**
     * 0 makes the whole card clickable; other modes only the listed views. 0 when not configured.
     */
    public static int getClickMode() {
        return AdConfig.madsConfig().optInt("click_mode", 0);
    }

    /**
     * Forces MRAID into every web creative. False when not configured.
     */
    public static boolean isForceMraid() {
        return AdConfig.madsConfig().optBoolean("force_mraid", false);
    }
}
