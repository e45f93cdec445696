package san.u;

import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Animation settings of the ad views, from the "mads_config" store.
 */
public class AnimationSettings {

    /**
     * The delay in milliseconds before a card slides in; 0 when not configured.
     */
    public static long valueOf() {
        try {
            String config = ConfigStore.getString(ContextHolder.getContext(), "mads_config");
            if (!TextUtils.isEmpty(config)) {
                return new JSONObject(config).optLong("card_anim_delay", 0);
            }
        } catch (Exception e) {
            // falls back to the default
        }
        return 0;
    }
}
