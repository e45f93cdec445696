/*
 * Builds flat string-keyed stat maps for the stages of an ad's funnel (request handling, load
 * start, load result, show, click, reward, errors) and hands each one to StatsManager under a
 * fixed event name. Most builders fill a LinkedHashMap from LoaderManager, AdWrapper or AdInfo
 * getters and pack the remaining extras into a JSON string under "exfo". Show, click, reward and
 * EXS reports share one builder, buildAdStats. Request handling is the one flow that spans two
 * calls: when loading is still running, collectAdRequestHandle parks its map in pendingStats by
 * request id, and collectAdLoadHandleEx later completes it and sends the EX event once loading has
 * finished.
 */
package san.funnel;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.mads.base.BaseMadsAd;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import san.core.SdkInfo;
import san.init.InitManager;
import san.load.LoadStatsSwitch;
import san.loader.LoaderManager;
import san.log.Logger;
import san.stats.StatsManager;
import san.util.ContextHolder;
import san.util.TimeUtils;

public class AdStatsReporter {

    /**
     * Request-handle maps waiting for their AD_RequestHandleEX event, keyed by request id.
     * collectAdRequestHandle adds an entry only while loading is unfinished, and
     * collectAdLoadHandleEx removes it, so each entry is sent at most once. The concurrent map
     * lets the put and the remove run on different threads.
     */
    private static final ConcurrentHashMap<String, HashMap<String, String>> pendingStats = new ConcurrentHashMap<>();

    public static void reportAdShowed(Context context, AdWrapper adWrapper, HashMap<String, String> attachData) {
        // An empty from lets buildAdStats attach the ad detail as "adfo".
        reportAdShowed(context, adWrapper, "", attachData);
    }

    public static void reportAdShowed(Context context, AdWrapper adWrapper, String from, HashMap<String, String> attachData) {
        // A null context or wrapper drops the report without logging. Any exception while building
        // or sending is caught and logged, so callers never see it.
        if (context == null || adWrapper == null) {
            return;
        }

        try {
            HashMap<String, String> stats = buildAdStats(context, adWrapper, from, attachData);
            trackEvent(context, "AD_Showed", stats);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "reportAdShowed error : " + e.getMessage());
        }
    }

    /**
     * 生成 AD_RequestHandle 和 AD_RequestHandleEX
     */
    public static void collectAdRequestHandle(LoaderManager info,
                                              int preLoadStatus,
                                              AdWrapper sanAdWrapper,
                                              HashMap<String, String> vConfig) {
        // Emits AD_RequestHandle every time. AD_RequestHandleEX goes out at once only if nothing
        // was still loading when the call started; otherwise the map is parked for
        // collectAdLoadHandleEx.
        if (info == null) {
            return;
        }

        // LinkedHashMap keeps keys in insertion order, so the logged map lists them in the order
        // they are put.
        HashMap<String, String> stats = new LinkedHashMap<>();
        // Read once, before the map is built, so one value decides both parking and the immediate
        // EX event even if loading ends meanwhile.
        boolean inRequest = info.hasUnfinishedItems();

        try {
            stats.put("sdk_version", SdkInfo.getSdkVersion());
            stats.put("pkg_name", ContextHolder.getContext().getPackageName());
            stats.put("is_from_gp", InitManager.getFromGpStatus());

            // The later of the placement start and the load start is used. Example: placement
            // start 1000, load start 1200, end 1500 gives st 1200 and duration 300.
            long st = Math.max(info.getPlacementStartTime(), info.getStartTime());
            long et = info.getEndTime();

            stats.put("st", String.valueOf(st));
            stats.put("et", String.valueOf(et));
            stats.put("duration", String.valueOf(et - st));

            stats.put("pid", info.getPosId());
            stats.put("sid", info.getUuid());
            stats.put("rid", info.getRequestId());
            stats.put("load_strategy", info.getSortMode().name());
            stats.put("rld", info.getLoadTiming().getName());
            stats.put("load_mode", info.getLoadMode().getName());
            stats.put("ast", String.valueOf(st - InitManager.getInitStartTime()));
            stats.put("lfo", info.getStatsJson());
            stats.put("ad_type", info.getFormatKey());
            // "-2" marks a load that has not finished. Otherwise the caller's preLoadStatus is
            // sent as given.
            stats.put("sts", !info.isLoadDone()
                    ? "-2" : String.valueOf(preLoadStatus));

            // With no wrapper or no AdInfo, the id, network, index and bid fields fall back to
            // "-1".
            AdInfo adInfo = (sanAdWrapper == null) ? null : sanAdWrapper.getAdInfo();
            stats.put("lid", (adInfo == null) ? "-1" : adInfo.getSpotId());
            stats.put("ln", (adInfo == null) ? "-1" : adInfo.getNetworkId());
            stats.put("isc", (sanAdWrapper != null && sanAdWrapper.isFastReturn()) ? "true" : "false");
            stats.put("sn", (adInfo == null) ? "-1" : adInfo.getIndex() + "");
            stats.put("bid", (adInfo == null) ? "-1" : adInfo.getBid() + "");
            stats.put("fd", sanAdWrapper != null && sanAdWrapper.isFromDB() ? "1" : "0");

            JSONObject exfo = new JSONObject();
            // Later puts overwrite earlier keys in the JSONObject. A key present in both vConfig
            // and the loader extras keeps the extras value, and sub_tab_name and has_loading
            // override both.
            putMapToJson(exfo, vConfig);
            putMapToJson(exfo, info.getExtras());
            exfo.put("sub_tab_name", info.getSubTabName());
            exfo.put("has_loading", inRequest + "");
            stats.put("exfo", exfo.toString());
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "AD_RequestHandle error : " + e.getMessage());
        }

        if (inRequest) {
            // The map is stored by reference, so collectAdLoadHandleEx later edits and sends this
            // same object.
            pendingStats.put(info.getRequestId(), stats);
        }

        trackEvent(ContextHolder.getContext(), "AD_RequestHandle", stats);
        if (!inRequest) {
            trackEvent(ContextHolder.getContext(), "AD_RequestHandleEX", stats);
        } else if (!info.hasUnfinishedItems()) {
            // Loading finished after inRequest was read, so its collectAdLoadHandleEx may have
            // found no entry yet. remove() there still sends the EX event only once.
            collectAdLoadHandleEx(info);
        }
    }

    // 补发请求时因仍在加载而暂存的 AD_RequestHandleEX
    public static boolean collectAdLoadHandleEx(LoaderManager info) {
        // Returns false when there is no loader or loading is still running, so the caller can try
        // again later. It returns true once loading is done, whether or not a map was waiting and
        // even if sending failed.
        if (info == null) {
            return false;
        }

        if (info.hasUnfinishedItems()) {
            Logger.debug("Stats.AdFunnel", "collectAdLoadHandleEX: hasUnfinishedId, so RETURN: " + info);
            return false;
        }

        try {
            // remove() both fetches and claims the entry, so two callers racing here cannot both
            // send the EX event.
            HashMap<String, String> stats = pendingStats.remove(info.getRequestId());
            Logger.debug("Stats.AdFunnel", "collectAdLoadHandleEX: needCollect = " + (stats != null));
            if (stats == null) {
                return true;
            }

            // Unlike the first report, duration here runs from the load start to now, not from the
            // later of placement and load start.
            long st = info.getStartTime();
            long et = System.currentTimeMillis();
            stats.put("et", String.valueOf(et));
            stats.put("duration", String.valueOf(et - st));
            stats.put("lfo", info.getStatsJson());
            trackEvent(ContextHolder.getContext(), "AD_RequestHandleEX", stats);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "collectAdLoadHandleEX: e " + e.getMessage());
        }

        return true;
    }

    public static void collectAdStartLoad(LoaderManager info,
                                          AdWrapper requestWrapper,
                                          int preLoadStatus,
                                          HashMap<String, String> vConfig) {
        if (info == null) {
            return;
        }

        // Any exception leaves the map partly filled, and it is still sent as AD_StartLoad at the
        // end.
        HashMap<String, String> stats = new LinkedHashMap<>();
        try {
            stats.put("pkg_name", ContextHolder.getContext().getPackageName());
            stats.put("is_from_gp", InitManager.getFromGpStatus());

            long st = info.getStartTime();
            long et = info.getEndTime();

            stats.put("st", String.valueOf(st));
            stats.put("et", String.valueOf(et));
            stats.put("duration", String.valueOf(et - st));

            stats.put("pid", info.getPosId());
            stats.put("sid", info.getUuid());
            stats.put("rid", info.getRequestId());
            stats.put("load_strategy", info.getSortMode().name());
            stats.put("load_mode", info.getLoadMode().getName());
            stats.put("ast", String.valueOf(st - InitManager.getInitStartTime()));
            stats.put("ad_type", info.getFormatKey());
            // Example: preLoadStatus 0 gives "-2" while loading is unfinished and "0" once done. A
            // nonzero status such as 3 is sent as "3" whatever the load state.
            stats.put("sts", preLoadStatus == 0 ? (!info.isLoadDone() ? "-2" : "0") : preLoadStatus + "");

            AdInfo adInfo = (requestWrapper == null) ? null : requestWrapper.getAdInfo();
            stats.put("lid", (adInfo == null) ? "-1" : adInfo.getSpotId());
            // Without AdInfo, the loader's load-timing name is used instead of the ad's own.
            stats.put("adr", (adInfo == null) ? info.getLoadTiming().getName() : adInfo.getLoadTiming());
            stats.put("ln", (adInfo == null) ? "-1" : adInfo.getNetworkId());
            stats.put("sn", (adInfo == null) ? "-1" : adInfo.getIndex() + "");
            stats.put("bid", (adInfo == null) ? "-1" : adInfo.getBid() + "");
            stats.put("fd", requestWrapper == null || !requestWrapper.isFromDB() ? "0" : "1");
            stats.put("isc", (requestWrapper != null && requestWrapper.isFastReturn()) ? "true" : "false");

            // For a mads ad, genStatsInfo gets both maps. vConfig is created if null so it
            // receives a non-null map, and that same map is copied into exfo below.
            if (requestWrapper != null && requestWrapper.isMads()) {
                if (vConfig == null) {
                    vConfig = new HashMap<>();
                }
                BaseMadsAd madsAd = (BaseMadsAd) requestWrapper.getSanAd();
                madsAd.genStatsInfo(stats, vConfig);
            }

            JSONObject exfo = new JSONObject();
            putMapToJson(exfo, vConfig);
            putMapToJson(exfo, info.getExtras());
            // -1 stands for "no wrapper" and is also the default when the extra is absent.
            exfo.put("reload_type", requestWrapper != null ? requestWrapper.getIntExtra("reload_type", -1) : -1);
            exfo.put("sdk_version", SdkInfo.getSdkVersion());
            stats.put("exfo", exfo.toString());
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "AD_StartLoad error : " + e.getMessage());
        }
        trackEvent(ContextHolder.getContext(), "AD_StartLoad", stats);
    }

    /**
     * Shared builder for the show, click, reward and EXS events. Unlike the other builders it is
     * not wrapped in try; any exception, such as a null AdInfo, goes to the public caller's catch,
     * so the event is not sent.
     */
    private static HashMap<String, String> buildAdStats(Context context,
                                                       AdWrapper adWrapper,
                                                       String from,
                                                       HashMap<String, String> attachData) {
        HashMap<String, String> stats = new LinkedHashMap<>();
        stats.put("pkg_name", ContextHolder.getContext().getPackageName());
        stats.put("is_from_gp", InitManager.getFromGpStatus());
        // tm, et and endTime each read the clock separately, so they can differ by a few
        // milliseconds.
        stats.put("tm", String.valueOf(System.currentTimeMillis()));
        stats.put("et", String.valueOf(System.currentTimeMillis()));

        AdInfo adInfo = adWrapper.getAdInfo();
        // Duration is measured from the placement start to now, so it includes the time between
        // loading and the show or click.
        long requestTime = adInfo.getPlacementStartTime();
        long endTime = System.currentTimeMillis();

        stats.put("ad_type", adWrapper.getAdType());
        stats.put("sdk_version", SdkInfo.getSdkVersion());
        stats.put("pid", adWrapper.getPlacementId());
        stats.put("sid", adInfo.getSid());
        stats.put("rid", adInfo.getRid());
        stats.put("bid", String.valueOf(adInfo.getBid()));
        stats.put("sn", String.valueOf(adInfo.getIndex()));
        stats.put("lid", adInfo.getSpotId());
        stats.put("duration", String.valueOf(endTime - requestTime));
        stats.put("ln", adWrapper.getPlatform());
        stats.put("load_mode", adInfo.getLoadMode());
        stats.put("adr", adInfo.getLoadTiming());

        String adfo = "";
        // 只有 from 为空时才带上 adfo 信息
        if (TextUtils.isEmpty(from)) {
            // TextUtils.isEmpty treats null like "", so a null from also picks up the ad detail.
            // An empty detail is then left out.
            adfo = adWrapper.getSanAd().getAdDetail();
        }

        if (!TextUtils.isEmpty(adfo)) {
            stats.put("adfo", adfo);
        }

        stats.put("fd", adWrapper.isFromDB() ? "1" : "0");
        // Sent as "1" only when the wrapper extra is true; a missing extra counts as false.
        stats.put("anchor_tmt", adWrapper.getBooleanExtra("anchor_tmt", false) ? "1" : "0");

        // As in collectAdStartLoad, attachData is made non-null for genStatsInfo, and the same map
        // is then copied into exfo.
        if (adWrapper.isMads()) {
            if (attachData == null) {
                attachData = new HashMap<>();
            }
            BaseMadsAd madsAd = (BaseMadsAd) adWrapper.getSanAd();
            madsAd.genStatsInfo(stats, attachData);
        }

        JSONObject ex = new JSONObject();
        putMapToJson(ex, attachData);
        // Local extras are copied after attachData, so they win on duplicate keys.
        putMapToJson(ex, adWrapper.getLocalExtras());
        stats.put("exfo", ex.toString());
        return stats;
    }

    /**
     * Copies each entry of the map into the JSON object. Nothing happens for a null object or a
     * null or empty map.
     */
    private static void putMapToJson(JSONObject json, Map<String, String> map) {
        if (json == null || map == null || map.isEmpty()) {
            return;
        }

        try {
            // The try wraps the whole loop, so a put that throws, for instance on a null key,
            // skips all remaining entries without any log.
            for (Map.Entry<String, String> next : map.entrySet()) {
                json.put(next.getKey(), next.getValue());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when stats are disabled by LoadStatsSwitch. adInfo is not null-checked; a null
     * one throws inside the try and is only logged.
     */
    public static void collectAdLoadResult(Context context, AdInfo adInfo, String from, AdError error) {
        if (context == null || LoadStatsSwitch.isStatsDisabled()) {
            return;
        }

        try {
            // Bucket bounds in seconds passed to TimeUtils.describeRange for the duration field.
            float[] RANGE_RESULTDATA = {1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f,
                    11f, 12f, 13f, 14f, 15f, 20f, 30f, 50f};
            HashMap<String, String> info = new LinkedHashMap<>();
            info.put("result", from + "_" + adInfo.getPlacementId());
            info.put("group_id", adInfo.getPlacementId());
            info.put("ad_id", adInfo.getNetworkId() + "_" + adInfo.getSpotId());
            // With no error, both failure fields are put as null values.
            info.put("failed_msg", error == null ? null : error.getErrorCode() + "");
            info.put("failed_msg_detail", error == null ? null : error.getErrorMessage());

            long startTime = adInfo.getLoadStartTime();
            long interval = adInfo.getLoadEndTime() - startTime;
            // Duration is null when the load has no start time (-1) or the end is not after the
            // start. Example: start 10000, end 12500 gives an interval of 2500 ms, passed as 2.5
            // seconds and prefixed with the network id.
            if (interval <= 0 || startTime == -1) {
                info.put("duration", null);
            } else {
                info.put("duration", adInfo.getNetworkId() + "_"
                        + TimeUtils.describeRange(interval / 1000f, RANGE_RESULTDATA));
            }
            info.put("ad_lfb", adInfo.getBooleanExtra("lfb", false) + "");
            info.put("ad_type", adInfo.getAdType());
            info.put("is_from_gp", InitManager.getFromGpStatus());

            // Load results and not-supported reports go through StatsManager.onRandomEvent; every
            // other event here uses onEvent.
            logRandomEvent(context, "AD_LoadResult", info);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "collectAdLoadResult error : e " + e.getMessage());
        }
    }

    /**
     * Same guards as collectAdLoadResult, with a shorter field set and no duration.
     */
    public static void collectAdNotSupport(Context context, AdInfo adInfo, AdError error) {
        if (context == null || LoadStatsSwitch.isStatsDisabled()) {
            return;
        }

        try {
            HashMap<String, String> info = new LinkedHashMap<>();
            info.put("group_id", adInfo.getPlacementId());
            info.put("ad_id", adInfo.getNetworkId() + "_" + adInfo.getSpotId());
            info.put("failed_msg", error == null ? null : error.getErrorCode() + "");
            info.put("ad_type", adInfo.getAdType());
            info.put("is_from_gp", InitManager.getFromGpStatus());

            logRandomEvent(context, "AD_NotSupport", info);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "collectAdNotSupport error : e " + e.getMessage());
        }
    }

    public static void collectAdNotifyException(Context context, String placementId, String from, Throwable error) {
        // A null throwable is skipped, since there would be no stack to report.
        if (context == null || error == null) {
            return;
        }

        try {
            HashMap<String, String> info = new LinkedHashMap<>();
            info.put("group_id", placementId);
            info.put("placement", from);
            info.put("is_from_gp", InitManager.getFromGpStatus());
            // The stack text is capped at 4096 characters by stackTraceToString.
            info.put("err_stack", stackTraceToString(error));
            trackEvent(context, "ERR_AdNotifyException", info);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "collectAdNotifyException error : e " + e.getMessage());
        }
    }

    public static void collectAdLoadException(Context context, AdInfo adInfo, Throwable error) {
        // Unlike the load-result report, this one checks adInfo for null and does not consult
        // LoadStatsSwitch.
        if (context == null || adInfo == null || error == null) {
            return;
        }

        try {
            HashMap<String, String> info = new LinkedHashMap<>();
            info.put("group_id", adInfo.getPlacementId());
            info.put("placement_id", adInfo.getSpotId());
            info.put("ad_type", adInfo.getAdType());
            info.put("is_from_gp", InitManager.getFromGpStatus());
            info.put("err_stack", stackTraceToString(error));
            trackEvent(context, "ERR_AdLoadException", info);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "collectAdLoadException error : e " + e.getMessage());
        }
    }

    /**
     * Reports at most one click per wrapper, using the has_stats_click_event extra stored on the
     * wrapper as the marker.
     */
    public static void reportAdClicked(Context context, AdWrapper adWrapper, String from, HashMap<String, String> attachData) {
        if (context == null || adWrapper == null) {
            return;
        }

        try {
            boolean hasStatsClickEvent = adWrapper.getBooleanExtra("has_stats_click_event", false);
            Logger.info("Stats.AdFunnel", "AD_Clicked: hasStatsClickEvent = " + hasStatsClickEvent);
            if (!hasStatsClickEvent) {
                HashMap<String, String> stats = buildAdStats(context, adWrapper, from, attachData);
                // The flag is set only after the map builds without error, so a failed build
                // leaves later clicks still reportable. It is set before sending, so a send that
                // throws still blocks further click reports.
                adWrapper.putExtra("has_stats_click_event", true);
                trackEvent(context, "AD_Clicked", stats);
            }
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "reportAdClicked error : " + e.getMessage());
        }
    }

    public static void reportAdRewarded(Context context, AdWrapper adWrapper, HashMap<String, String> attachData) {
        if (context == null || adWrapper == null) {
            return;
        }

        try {
            // An empty from keeps the ad detail in the reward event.
            HashMap<String, String> stats = buildAdStats(context, adWrapper, "", attachData);
            trackEvent(context, "AD_RewardedEX", stats);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "reportAdRewarded error : " + e.getMessage());
        }
    }

    /**
     * Writes the message, then one line per frame as class.method() file:line. The 4096 initial
     * capacity is only a size hint; the length check below is what caps the result.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringBuilder buff = new StringBuilder(4096);
        buff.append(throwable.getMessage()).append("\\n");
        StackTraceElement[] elements = throwable.getStackTrace();
        for (StackTraceElement i : elements) {
            buff.append(i.getClassName())
                    .append(".")
                    .append(i.getMethodName())
                    .append("() ")
                    .append(i.getFileName()).append(":")
                    .append(i.getLineNumber())
                    .append("\\n");
        }

        // Truncates to exactly 4096 characters, which can cut the last frame mid-line.
        if (buff.length() >= 4096) {
            buff = new StringBuilder(buff.substring(0, 4096));
        }
        return buff.toString();
    }

    public static void reportAdShowedEXS(Context context, AdWrapper adWrapper) {
        // No event name and no attach data, so adfo is included and exfo holds only the wrapper's
        // local extras.
        reportAdShowedEXS(context, adWrapper, "", null);
    }

    /**
     * eventName fills the from slot of buildAdStats; a non-empty value leaves out adfo but is not
     * sent itself. The event is always named AD_ShowedEXS.
     */
    public static void reportAdShowedEXS(Context context, AdWrapper adWrapper, String eventName, HashMap<String, String> attachData) {
        if (context == null || adWrapper == null) {
            return;
        }

        try {
            HashMap<String, String> stats = buildAdStats(context, adWrapper, eventName, attachData);
            trackEvent(context, "AD_ShowedEXS", stats);
        } catch (Exception e) {
            Logger.error("Stats.AdFunnel", "reportAdShowedEXS error : " + e.getMessage());
        }
    }

    private static void logRandomEvent(Context context, String event, HashMap<String, String> hashMap) {
        // The map is logged after the hand-off, so the log shows it as it is after StatsManager
        // returns.
        StatsManager.onRandomEvent(context, event, hashMap);
        Logger.debug("Stats.AdFunnel", "#onRandomEvent[" + event + "]  Info = " + hashMap.toString());
    }

    private static void trackEvent(Context context, String event, HashMap<String, String> hashMap) {
        // Every onEvent report in this class passes through here, so a debug log line is written
        // for each one sent.
        StatsManager.onEvent(context, event, hashMap);
        Logger.debug("Stats.AdFunnel", "#onEvent[" + event + "]  Info = " + hashMap.toString());
    }
}
