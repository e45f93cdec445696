package san.helper;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ConfigStore;

/**
 * Whether a video ad may show its companion ad, from the "mads_config" store.
 */
public class CompanionConfig {

    /**
     * True when not configured.
     */
    public static boolean isCompanionEnabled(Context context) {
        try {
            String config = ConfigStore.getString(context, "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config).optBoolean("companion_enable", true);
            }
        } catch (Exception e) {
            // falls back to the default
        }
        return true;
    }
}
