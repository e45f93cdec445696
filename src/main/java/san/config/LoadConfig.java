package san.config;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Cloud switch of the anchor item's return delay: when on, an anchor waits for its start interval
 * plus the wait time; when off (the default), for its own anchor wait time.
 */
public class LoadConfig {

    public static boolean isDelayEnabled() {
        return ConfigStore.getBoolean(ContextHolder.getContext(), "anchor_delay_enable", false);
    }
}
