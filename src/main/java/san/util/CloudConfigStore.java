package san.util;

import san.ai.TestLocation;
import san.settings.SettingsStore;

/**
 * Parts of the cloud config kept apart from the config listener.
 */
public class CloudConfigStore {

    public static void setCptConfig(String config) {
        ConfigStore.putString(ContextHolder.getContext(), "cpt_config", config);
    }

    public static void setOfflineConfig(String config) {
        SettingsStore.setMadsOfflineConfig(config);
    }

    /**
     * The test IP set through SanAdSdk.setTestLocation(ip), "" when none.
     */
    public static String getIp() {
        return TestLocation.getIpAddress();
    }
}
