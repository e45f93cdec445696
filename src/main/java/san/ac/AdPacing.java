/*
 * Decides whether a placement, or one network under it, must still wait before acting. It measures
 * the milliseconds since the last load and the last show, as stored by AdControlManager, against
 * the configured intervals. The load interval is checked first and returns at once if its wait is
 * still running; the showing interval is consulted only after that. An interval of 0 or less turns
 * its check off, and every step is logged under the AC.Pacing tag.
 */
package san.ac;

import android.content.Context;

import com.brivatix.ads.AdInfo;

import san.log.Logger;

public class AdPacing {

    public static boolean isPlacementInPacing(Context context, String placementId) {
        long placeLoadStartTime = AdControlManager.getInstance(context).getPlaceLastLoadTime(placementId);
        long placeLoadInterval = AdControlManager.getInstance(context).getPlaceLoadingInterval(placementId);
        long nowLoadDuration = System.currentTimeMillis() - placeLoadStartTime;
        // Example: with an interval of 30000 ms and a last load 12000 ms ago, 12000 < 30000 means
        // still in pacing. At 30000 ms or more the wait is over. A non-positive interval
        // short-circuits to false.
        boolean isLoadingInPacing = placeLoadInterval > 0 && nowLoadDuration < placeLoadInterval;

        Logger.log("AC.Pacing",
                        placementId + "#isPlacementInPacing "
                                + "isLoadingInPacing = " + isLoadingInPacing
                                + " loadingInterval = " + placeLoadInterval
                                + " diffLoadDuration = " + nowLoadDuration);
        if (isLoadingInPacing) {
            return true;
        }

        // 若 loading 已经可以开始，那么再检查是否到了展现密度时间
        long placeLastShowTime = AdControlManager.getInstance(context).getPlaceLastShowTime(placementId);
        long placeShowingInterval = AdControlManager.getInstance(context).getPlaceShowingInterval(placementId);
        long nowShowingDuration = System.currentTimeMillis() - placeLastShowTime;
        // Uses the same strict less-than rule as the load check, applied to the time since the
        // last show. A last time in the future gives a negative duration, which is below any
        // positive interval and so counts as in pacing.
        boolean isHourlyInPacing = placeShowingInterval > 0 && (System.currentTimeMillis() - placeLastShowTime) < placeShowingInterval;
        Logger.log("AC.Pacing",
                placementId + "#isPlacementInPacing "
                        + "isLoadingInPacing = false "
                        + "isHourlyInPacing = " + isHourlyInPacing
                        + " showingInterval = " + placeShowingInterval
                        + " diffShowingDuration = " + nowShowingDuration);

        return isHourlyInPacing;
    }

    /**
     * Spot variant keyed by placementId and networkId, with the same order: load interval first,
     * then the showing interval only once the load wait is over.
     */
    public static boolean isSpotInPacing(Context context, String placementId, String networkId) {
        long spotLoadStartTime = AdControlManager.getInstance(context).getSpotLastLoadTime(placementId, networkId);
        long spotLoadInterval = AdControlManager.getInstance(context).getSpotLoadingInterval(placementId, networkId);
        long spotNowLoadDuration = System.currentTimeMillis() - spotLoadStartTime;
        boolean isLoadingInPacing = spotLoadInterval > 0 && (spotNowLoadDuration) < spotLoadInterval;
        Logger.log("AC.Pacing",
                        placementId + "_" + networkId + "#isPlacementInPacing "
                                + "isLoadingInPacing = " + isLoadingInPacing
                                + " loadingInterval = " + spotLoadInterval
                                + " diffDuration = " + spotNowLoadDuration);

        if (isLoadingInPacing) {
            return true;
        }
        long spotShowingStartTime = AdControlManager.getInstance(context).getSpotLastShowTime(placementId, networkId);
        long spotShowingInterval = AdControlManager.getInstance(context).getSpotShowingInterval(placementId, networkId);
        long spotNowShowingDuration = System.currentTimeMillis() - spotShowingStartTime;
        boolean isHourlyInPacing = spotShowingInterval > 0
                && (spotNowShowingDuration) < spotShowingInterval;
        Logger.log("AC.Pacing",
                placementId + "_" + networkId + "#isSpotInPacing "
                        + "isLoadingInPacing = false "
                        + "isHourlyInPacing = " + isHourlyInPacing
                        + " showingInterval = " + spotShowingInterval
                        + " diffShowingDuration = " + spotNowShowingDuration);

        return isHourlyInPacing;
    }

    /**
     * adInfo must be non-null; its placement and network ids are passed through unchanged.
     */
    public static boolean isSpotInPacing(Context context, AdInfo adInfo) {
        return isSpotInPacing(context, adInfo.getPlacementId(), adInfo.getNetworkId());
    }

}
