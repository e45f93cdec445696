package san.preinstall;

import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Cloud switches ("pre_install_config": collect, report) for sending the pre-installed apps with
 * the ad request; both off by default.
 */
public class PreInstallConfig {

    private static boolean get(String key) {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "pre_install_config");
            return !TextUtils.isEmpty(config) && new JSONObject(config).optBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCollectEnabled() {
        return get("collect");
    }

    public static boolean isReportEnabled() {
        return get("report");
    }
}
