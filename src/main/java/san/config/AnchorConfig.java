package san.config;

import san.util.ConfigStore;
import san.util.ContextHolder;

/**
 * Cloud switch that holds a placement's anchor item back with the pending items (off by default).
 */
public class AnchorConfig {

    public static boolean isAnchorPending() {
        return ConfigStore.getBoolean(ContextHolder.getContext(), "anchor_pending", false);
    }
}
