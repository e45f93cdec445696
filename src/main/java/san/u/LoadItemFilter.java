/*
 * Chooses which entries of an ordered AdInfo list may start loading now: filter() sends
 * SERIAL_STRICT mode to a check of the first entry only and every other mode to a gate based on
 * each entry's start interval measured from loadStartTime.
 */
package san.u;

import com.brivatix.ads.AdInfo;
import com.brivatix.ads.core.AdLoadStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the next batch of {@link com.brivatix.ads.AdInfo} that should actually start
 * loading in the current tick. Implements the serial / interval / parallel
 * gating.
 */
public class LoadItemFilter {

    /**
     * Only the first entry is inspected: it is returned if it is idle or finished; otherwise the
     * result is empty, as it is for an empty list.
     */
    private static List<AdInfo> filterSerialStrict(List<AdInfo> all) {
        List<AdInfo> result = new ArrayList<>();
        for (AdInfo adInfo : all) {
            if (adInfo.isIdle() || adInfo.hasFinished()) {
                result.add(adInfo);
            }
            break;
        }
        return result;
    }

    private static List<AdInfo> filterByInterval(List<AdInfo> all, long loadStartTime, boolean serialAllowParallel) {
        List<AdInfo> result = new ArrayList<>();
        boolean hasRunning = false;
        // Sentinel meaning no reference interval has been recorded yet.
        long minStartInterval = 2147483647L;

        for (AdInfo adInfo : all) {
            if (adInfo.hasSucceed()) {
                // A succeeded entry ends the scan and is returned alone only if nothing earlier
                // was selected.
                if (result.size() == 0) {
                    result.add(adInfo);
                }
                break;
            }
            if (adInfo.isRunning()) {
                hasRunning = true;
            }
            if (!adInfo.isIdle()) {
                continue;
            }

            long startInterval = adInfo.getMinIntervalToStart();
            // With serialAllowParallel, the first idle entry reached before any running one starts
            // at once, and its interval becomes the reference.
            if (serialAllowParallel && !hasRunning && result.isEmpty()) {
                if (minStartInterval == 2147483647L) {
                    minStartInterval = startInterval;
                }
            } else if (System.currentTimeMillis() <= loadStartTime + startInterval
                    && (minStartInterval == 2147483647L || startInterval > minStartInterval)) {
                break;
            }
            result.add(adInfo);
        }
        return result;
    }

    public static List<AdInfo> filter(List<AdInfo> all, AdLoadStrategy.AdLoadMode mode, long loadStartTime, boolean serialAllowParallel) {
        return mode == AdLoadStrategy.AdLoadMode.SERIAL_STRICT
                ? filterSerialStrict(all)
                : filterByInterval(all, loadStartTime, serialAllowParallel);
    }
}
