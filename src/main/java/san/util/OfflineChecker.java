package san.util;

import android.text.TextUtils;

import org.json.JSONObject;

import san.settings.SettingsStore;

/**
 * Whether the ads of a loader are acted on offline through the offline guide: the synced offline
 * config ("offline_config", a loader class name to true) says so. None when it is not configured.
 */
public class OfflineChecker {

    public static boolean isOfflineCapable(String loaderClassName) {
        try {
            return !TextUtils.isEmpty(loaderClassName)
                    && new JSONObject(SettingsStore.getMadsOfflineConfig()).optBoolean(loaderClassName, false);
        } catch (Exception e) {
            return false;
        }
    }
}
