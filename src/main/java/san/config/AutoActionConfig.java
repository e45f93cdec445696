package san.config;

/**
 * Whether an ad's action is run by itself once the device is back online, and for how long after
 * it was asked, from the "mads_config" store. On, for 30 s, when not configured.
 */
public class AutoActionConfig {

    public static long getAutoActionTimeout() {
        return AdConfig.madsConfig().optLong("auto_action_timeout", 30000);
    }

    public static boolean isGpAutoActionEnabled() {
        return AdConfig.madsConfig().optBoolean("auto_action_gp", true);
    }

    /**
     * browser: the action opens the url in the browser (action type 2), else in the SDK's
     * own way (action type 3).
     */
    public static boolean isAutoActionEnabled(boolean browser) {
        return AdConfig.madsConfig().optBoolean(browser ? "auto_action_browser" : "auto_action_web", true);
    }
}
