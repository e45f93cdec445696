package san.u;

import san.config.AdConfig;

/**
 * Animation settings of the ad views, from the "mads_config" store.
 */
public class AnimationSettings {

    /**
     * The delay in milliseconds before a card slides in; 0 when not configured.
     */
    public static long getCardAnimDelay() {
        return AdConfig.madsConfig().optLong("card_anim_delay", 0);
    }
}
