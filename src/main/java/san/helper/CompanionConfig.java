package san.helper;

import android.content.Context;

import san.config.AdConfig;

/**
 * Whether a video ad may show its companion ad, from the "mads_config" store.
 */
public class CompanionConfig {

    /**
     * True when not configured.
     */
    public static boolean isCompanionEnabled(Context context) {
        return AdConfig.madsConfig().optBoolean("companion_enable", true);
    }
}
