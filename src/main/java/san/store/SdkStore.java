package san.store;

import android.content.Context;

import san.init.InitManager;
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
     * The start time of the first init in this install, stored once; 0 before any init.
     */
    public static long getFirstInitTime(Context context) {
        PrefsHelper prefs = new PrefsHelper(context, NAME);
        long time = prefs.getLong("first_init_time", 0);
        if (time == 0 && InitManager.getInitStartTime() > 0) {
            time = InitManager.getInitStartTime();
            prefs.putLong("first_init_time", time);
        }
        return time;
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
