/*
 * Decides whether a placement, or one network within a placement (a spot), has used up its load or
 * showing allowance. It compares the counters saved by AdControlManager with the limits that
 * AdControlManager reports from config. Each check reads the daily pair first and returns at once
 * when that limit is reached, so the hourly pair is read only while the daily count is still below
 * its limit. The public entry points check the load cap only when asked and then fall through to
 * the showing cap, so true means at least one enabled limit was reached. Every step is logged
 * under the AC.Capping tag.
 */
package san.ac;

import android.content.Context;

import com.brivatix.ads.AdInfo;

import san.log.Logger;

public class AdCapping {

    /**
     * A placement is out of cap when saved >= configured, so reaching the limit exactly counts.
     * With a daily limit of 5 and 5 shows saved, 5 >= 5 gives true. A configured limit of 0 makes
     * the placement capped even with no shows.
     */
    private static boolean isPlaceOutOfShowingCap(Context context, String placementId) {
        int savedDailyShowingCount = AdControlManager.getInstance(context).getSavedPlaceDailyShowingCount(placementId);
        int configDailyShowingCount = AdControlManager.getInstance(context).getConfigPlaceDailyShowingCount(placementId);
        boolean isDailyOutOfCap = savedDailyShowingCount >= configDailyShowingCount;

        // Returning here skips the hourly lookups, so the hourly log line below always reports the
        // daily result as false.
        if (isDailyOutOfCap) {
            Logger.log("AC.Capping",
                            placementId + "#isPlaceOutOfShowingCap "
                                    + "isDailyOutOfCap = " + isDailyOutOfCap
                                    + " savedDailyCount = " + savedDailyShowingCount
                                    + " configLoadDailyCount = " + configDailyShowingCount);
            return true;
        }

        int savedHourlyShowingCount = AdControlManager.getInstance(context).getSavedPlaceHourlyShowingCount(placementId);
        int configHourlyShowingCount = AdControlManager.getInstance(context).getConfigPlaceHourlyShowingCount(placementId);
        boolean isHourlyOutOfCap = savedHourlyShowingCount >= configHourlyShowingCount;


        Logger.log("AC.Capping",
                placementId + "#isPlaceOutOfShowingCap "
                        + "isDailyOutOfCap = false "
                        + "isHourlyOutOfCap = " + isHourlyOutOfCap
                        + " savedHourlyCount = " + savedHourlyShowingCount
                        + " configHourlyCount = " + configHourlyShowingCount);
        return isHourlyOutOfCap;
    }

    /**
     * The result depends only on the saved and configured showing counts for placementId.
     */
    public static boolean isPlaceOutOfCap(Context context, String placementId) {
        // 先不检查是否出了广告位的 loadcap
        return isPlaceOutOfCap(context, placementId, false);
    }

    public static boolean isPlaceOutOfCap(Context context, String placementId, boolean needCheckPlaceLoadCap) {
        Logger.log("AC.Capping", placementId + "#isPlaceOutOfCap needCheckPlaceLoadCap = " + needCheckPlaceLoadCap);
            // The && short-circuits, so when the flag is false the load counters are never read
            // and isPlaceOutOfLoadCap stays false.
            boolean isPlaceOutOfLoadCap = needCheckPlaceLoadCap && isPlaceOutOfLoadCap(context, placementId);
            Logger.log("AC.Capping",
                    placementId + "#isPlaceOutOfCap "
                            + "isPlaceOutOfLoadCap = " + isPlaceOutOfLoadCap);


        // A load-cap hit decides the result without consulting the showing counters.
        if (isPlaceOutOfLoadCap) {
            return true;
        }

        boolean isPlaceOutOfShowingCap = isPlaceOutOfShowingCap(context, placementId);
        Logger.log("AC.Capping",
                        placementId + "#isPlaceOutOfCap "
                                + "isPlaceOutOfLoadCap = false isPlaceOutOfShowingCap = " + isPlaceOutOfShowingCap);
        return isPlaceOutOfShowingCap;
    }

    /**
     * Applies the same rule as the placement showing check, but keyed by the pair of placementId
     * and networkId, so each network under a placement has its own counts and limits. Unlike the
     * placement version, it logs the daily result before deciding.
     */
    private static boolean isSpotOutOfShowingCap(Context context, String placementId, String networkId) {
        int savedDailyShowingCount = AdControlManager.getInstance(context).getSavedSpotDailyShowingCount(placementId, networkId);
        int configDailyShowingCount = AdControlManager.getInstance(context).getConfigSpotDailyShowingCount(placementId, networkId);
        boolean isDailyOutOfCap = savedDailyShowingCount >= configDailyShowingCount;
        Logger.log("AC.Capping",
                        placementId + "_" + networkId + "#isSpotOutOfShowingCap "
                                + "isDailyOutOfCap = " + isDailyOutOfCap
                                + " savedDailyCount = " + savedDailyShowingCount
                                + " configLoadDailyCount = " + configDailyShowingCount);
        if (isDailyOutOfCap) {
            return true;
        }

        int savedHourlyShowingCount = AdControlManager.getInstance(context).getSavedSpotHourlyShowingCount(placementId, networkId);
        int configHourlyShowingCount = AdControlManager.getInstance(context).getConfigSpotHourlyShowingCount(placementId, networkId);
        // Example: with an hourly limit of 3 and 2 shows saved, 2 >= 3 is false and the spot may
        // still show. After the third show, 3 >= 3 is true.
        boolean isHourlyOutOfCap = savedHourlyShowingCount >= configHourlyShowingCount;
        Logger.log("AC.Capping",
                placementId + "_" + networkId + "#isSpotOutOfShowingCap "
                        + "isDailyOutOfCap = false "
                        + "isHourlyOutOfCap = " + isHourlyOutOfCap
                        + " savedHourlyCount = " + savedHourlyShowingCount
                        + " configHourlyCount = " + configHourlyShowingCount);
        return isHourlyOutOfCap;
    }

    // 计算当前网络广告位下的两种网络控制的展示限制
    public static boolean isSpotOutOfCap(Context context, AdInfo adInfo) {
        // Reads the placement and network from the AdInfo and never checks the load cap. adInfo
        // must be non-null because its getters are called directly.
        return isSpotOutOfCap(context, adInfo.getPlacementId(), adInfo.getNetworkId(), false);
    }

    /**
     * Mirrors the placement showing check for load counts: daily limit first, hourly only while
     * the daily count is below its limit, with the same >= boundary.
     */
    private static boolean isPlaceOutOfLoadCap(Context context, String placementId) {
        int savedDailyLoadCount = AdControlManager.getInstance(context).getSavedPlaceDailyLoadCount(placementId);
        int configDailyLoadCount = AdControlManager.getInstance(context).getConfigPlaceDailyLoadCount(placementId);
        boolean isDailyOutOfCap = savedDailyLoadCount >= configDailyLoadCount;
        Logger.log("AC.Capping",
                        placementId + "#isPlaceOutOfLoadCap "
                                + "isDailyOutOfCap = " + isDailyOutOfCap
                                + " savedDailyCount = " + savedDailyLoadCount
                                + " configLoadDailyCount = " + configDailyLoadCount);
        if (isDailyOutOfCap) {
            return true;
        }

        int savedHourlyLoadCount = AdControlManager.getInstance(context).getSavedPlaceHourlyLoadCount(placementId);
        int configHourlyLoadCount = AdControlManager.getInstance(context).getConfigPlaceHourlyLoadCount(placementId);
        boolean isHourlyOutOfCap = savedHourlyLoadCount >= configHourlyLoadCount;
        Logger.log("AC.Capping",
                placementId + "#isPlaceOutOfLoadCap "
                        + "isDailyOutOfCap = false "
                        + "isHourlyOutOfCap = " + isHourlyOutOfCap
                        + " savedHourlyCount = " + savedHourlyLoadCount
                        + " configHourlyCount = " + configHourlyLoadCount);
        return isHourlyOutOfCap;
    }

    /**
     * Spot-level entry point with the same order as the placement version: the optional load cap
     * first, then the showing cap.
     */
    public static boolean isSpotOutOfCap(Context context, String placementId, String networkId, boolean needCheckLoadCap) {
        Logger.log("AC.Capping",
                placementId + "#isPlaceOutOfCap needCheckLoadCap = " + needCheckLoadCap);

        // Short-circuits like the placement version, so the spot load counters are read only when
        // needCheckLoadCap is true.
        boolean isSpotOutOfLoadCap = needCheckLoadCap && isSpotOutOfLoadCap(context, placementId, networkId);
        Logger.log("AC.Capping",
                placementId + "_" + networkId + "#isSpotOutOfCap "
                        + "isSpotOutOfLoadCap = " + isSpotOutOfLoadCap);

        if (isSpotOutOfLoadCap) {
            return true;
        }

        boolean isSpotOutOfShowingCap = isSpotOutOfShowingCap(context, placementId, networkId);
        Logger.log("AC.Capping",
                placementId + "_" + networkId + "#isSpotOutOfCap "
                        + "isSpotOutOfLoadCap = false "
                        + "isSpotOutOfShowingCap = " + isSpotOutOfShowingCap);
        return isSpotOutOfShowingCap;
    }

    /**
     * Reads the spot load counters rather than the showing ones, so the load and showing results
     * for a spot can differ.
     */
    private static boolean isSpotOutOfLoadCap(Context context, String placementId, String networkId) {
        int savedDailyLoadCount = AdControlManager.getInstance(context).getSavedSpotDailyLoadCount(placementId, networkId);
        int configDailyLoadCount = AdControlManager.getInstance(context).getConfigSpotDailyLoadCount(placementId, networkId);
        boolean isDailyOutOfCap = savedDailyLoadCount >= configDailyLoadCount;
        Logger.log("AC.Capping",
                        placementId + "_" + networkId + "#isSpotOutOfLoadCap "
                                + "isDailyOutOfCap = " + isDailyOutOfCap
                                + " savedDailyCount = " + savedDailyLoadCount
                                + " configLoadDailyCount = " + configDailyLoadCount);
        if (isDailyOutOfCap) {
            return true;
        }

        int savedHourlyLoadCount = AdControlManager.getInstance(context).getSavedSpotHourlyLoadCount(placementId, networkId);
        int configHourlyLoadCount = AdControlManager.getInstance(context).getConfigSpotHourlyLoadCount(placementId, networkId);
        boolean isHourlyOutOfCap = savedHourlyLoadCount >= configHourlyLoadCount;
        Logger.log("AC.Capping",
                placementId + "_" + networkId + "#isSpotOutOfLoadCap "
                        + "isDailyOutOfCap = false "
                        + "isHourlyOutOfCap = " + isHourlyOutOfCap
                        + " savedHourlyCount = " + savedHourlyLoadCount
                        + " configHourlyCount = " + configHourlyLoadCount);
        return isHourlyOutOfCap;
    }
}
