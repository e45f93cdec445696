package san.config;

import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Text limits of the ad views, from the "mads_config" store.
 */
public class TextConfig {

    /**
     * The most characters a button shows before "..."; 20 when not configured.
     */
    public static int getMaxTextLength() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config).optInt("max_text_length", 20);
            }
        } catch (Exception e) {
            // falls back to the default
        }
        return 20;
    }
}
