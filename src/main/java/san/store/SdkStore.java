package san.store;

import android.content.Context;

import san.settings.PrefsHelper;
import san.util.ContextHolder;

/**
 * SDK values the app sets or that are kept across runs: the promotion-user flag and the time of
 * the first init.
 */
public class SdkStore {

    private static final String NAME = "san_sdk_store";
    private static Boolean promotionUser;

    /**
     * The start time of the first init in this install; 0 before any init.
     */
    public static long getFirstInitTime(Context context) {
        return new PrefsHelper(context, NAME).getLong("first_init_time", 0);
    }

    /**
     * Called by each init that runs; only the first one in this install is stored.
     */
    public static void setFirstInitTime(Context context, long time) {
        PrefsHelper prefs = new PrefsHelper(context, NAME);
        if (prefs.getLong("first_init_time", 0) == 0) {
            prefs.putLong("first_init_time", time);
        }
    }

    public static boolean isPromotionUser() {
        Context context = ContextHolder.getContext();
        if (promotionUser == null && context != null) {
            promotionUser = new PrefsHelper(context, NAME).getBoolean("promotion_user", false);
        }
        return promotionUser != null && promotionUser;
    }

    /**
     * Kept in memory at once, and stored when a context is known.
     */
    public static void setPromotionUser(boolean isPromotionUser) {
        promotionUser = isPromotionUser;
        Context context = ContextHolder.getContext();
        if (context != null) {
            new PrefsHelper(context, NAME).putBoolean("promotion_user", isPromotionUser);
        }
    }
}
