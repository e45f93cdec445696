package san.settings;

import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Display settings of the full-screen ads, from the "mads_config" store.
 */
public class AdSettings {

    /**
     * 0 makes the whole card clickable; other modes only the listed views. 0 when not configured.
     */
    public static int getClickMode() {
        return config().optInt("click_mode", 0);
    }

    /**
     * Forces MRAID into every web creative. False when not configured.
     */
    public static boolean isForceMraid() {
        return config().optBoolean("force_mraid", false);
    }

    private static JSONObject config() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config);
            }
        } catch (Exception e) {
            // falls back to the defaults
        }
        return new JSONObject();
    }
}
