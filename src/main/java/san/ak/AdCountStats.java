/*
 * Counts clicks and shows for each ad id and position in one preferences file. Each event adds one
 * to a key such as "click_<id>_<pos>" and logs the new total.
 */
package san.ak;

import san.ad.AdData;
import san.log.Logger;
import san.settings.PrefsHelper;
import san.util.ContextHolder;

/**
 * The click and show counts of each first-party ad by position, kept in the "ad_count_stats"
 * preferences.
 */
public class AdCountStats {

    private static final String TAG = "AD.CountStats";

    public static void increaseClickCount(AdData ad, long remainedDelayTime, String adPos) {
        int count = increase("click_" + ad.getAdId() + "_" + adPos);
        // remainedDelayTime is only logged, not stored.
        Logger.d(TAG, "click " + ad.getAdId() + " at " + adPos + ": " + count + ", delay " + remainedDelayTime);
    }

    public static void addShowRecord(AdData ad, String adPos) {
        int count = increase("show_" + ad.getAdId() + "_" + adPos);
        Logger.d(TAG, "show " + ad.getAdId() + " at " + adPos + ": " + count);
    }

    /**
     * Synchronized so two calls cannot both read the old count and lose an increment; a missing
     * key reads as 0, so the first event stores 1.
     */
    private static synchronized int increase(String key) {
        PrefsHelper prefs = new PrefsHelper(ContextHolder.getContext(), "ad_count_stats");
        int count = prefs.getInt(key, 0) + 1;
        prefs.putInt(key, count);
        return count;
    }
}
