/*
 * Builds Mads stats events for ad shows, load results, resource retries, cache reads and preloads
 * as String maps. Each map goes to StatsDispatcher through sendEvent or sendRandomEvent, and the
 * map is logged after dispatch returns. The show, load, retry and cache-read methods use a
 * LinkedHashMap, so logged fields keep their insertion order, and they catch exceptions so a stats
 * failure never reaches the caller. The two preload methods instead check
 * CloudConfig.isStatsEnabled first, use a plain HashMap and do not catch. addAdFields supplies the
 * ad-level fields for Mads_Show.
 */
package san.stats;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import san.ad.AdData;
import san.ad.AdTypes;
import san.ad.LoadStatus;
import san.cloud.CloudConfig;
import san.config.ConfigFlags;
import san.creative.CreativeType;
import san.event.StatsDispatcher;
import san.host.HostInfo;
import san.log.Logger;
import san.net.ConnectionInfo;
import san.util.AppContext;
import san.util.GP;

public class MadsStats {
    /**
     * A null ad throws NullPointerException on the first line, which statsMadsShow catches.
     * pkgName falls back to "" when there is no load status. The placement id is written under
     * both "pid" and "placement_id".
     */
    private static void addAdFields(AdData ad, HashMap<String, String> hashMap) {
        hashMap.put("ad_id", ad.getAdId());
        LoadStatus status = ad.getLoadStatus();
        hashMap.put("pkgName", status != null ? status.getPackageName() : "");
        hashMap.put("pid", ad.getPlacementId());
        hashMap.put("placement_id", ad.getPlacementId());
        hashMap.put("creative_id", ad.getCreativeId());
        hashMap.put("adtype", AdTypes.isJsTag(ad) ? "jstag" : "native");
        hashMap.put("tm", "" + System.currentTimeMillis());
        hashMap.put("rid", ad.getRid());
        hashMap.put("sid", ad.getSid());
        hashMap.put("dtp", "" + ad.getDtp());
        hashMap.put("did", "" + ad.getDid());
        hashMap.put("cpiparam", ad.getCpiParam());
        hashMap.put("offline", ad.isOffline() ? "1" : "0");
        // lpstatus has three states: "0" when there is no header-bidding result, "1" when the
        // result is valid, and "2" when one is present but invalid.
        String lpstatus = "0";
        if (ad.getHbResultData() != null) {
            lpstatus = ad.getHbResultData().isValid() ? "1" : "2";
        }
        hashMap.put("lpstatus", lpstatus);
        hashMap.put("formatid", "" + ad.getFormatId());
        hashMap.put("creative_type", CreativeType.getCreativeType(ad));
        StatsDispatcher.addSourceKey(ad.getAdSourceKey(), hashMap);
        // If any JSONObject.put throws, s_rid and exfo are both skipped, because they are added
        // after those puts inside the try. The fields already put into the map are kept.
        JSONObject exfo = new JSONObject();
        try {
            exfo.put("amp_app_id", ad.getAmpAppId());
            int jumpType = ad.getJumpType();
            // open_inner_xz comes from the "c_d" flag. It defaults to true unless the connection
            // is wifi-only.
            boolean openInnerXz = ConfigFlags.getBoolean("c_d", !ConnectionInfo.isWifiOnly());
            exfo.put("jump_type", String.valueOf(jumpType));
            exfo.put("open_inner_xz", openInnerXz ? "true" : "false");
            exfo.put("ad_cache", ad.getAdCache());
            if (!TextUtils.isEmpty(ad.getSRid())) {
                hashMap.put("s_rid", ad.getSRid());
            }
            hashMap.put("exfo", exfo.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * sendRandomEvent goes through StatsDispatcher.sendRandomEvent, not sendEvent. In this class
     * only statsMadsResFormDb uses it.
     */
    private static void sendRandomEvent(Context ctx, String eventId, HashMap<String, String> hashMap) {
        StatsDispatcher.sendRandomEvent(ctx, eventId, hashMap);
        Logger.logInfo("Stats.Mads", "#onRandomEvent[" + eventId + "]  Info = " + hashMap.toString());
    }

    public static void statsMadsRetryResult(boolean success, String placementId, String adId, String creativeId, long start) {
        try {
            HashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("result", success ? "1" : "0");
            hashMap.put("placement_id", placementId);
            hashMap.put("ad_id", adId);
            hashMap.put("creative_id", creativeId);
            // Math.abs keeps the duration non-negative when start is later than now. A start 1000
            // ms in the future gives "1000".
            hashMap.put("duration", "" + Math.abs(System.currentTimeMillis() - start));
            sendEvent(AppContext.getContext(), "Mads_ResRetryResult", hashMap);
        } catch (Exception e) {
            Logger.logError("Stats.Mads", "statsMadsRetryResult error : " + e.getMessage());
        }
    }

    public static void statsAdPreloadResult(Context ctx, String adsHonorId, List<String> successPreloadIds) {
        if (CloudConfig.isStatsEnabled()) {
            // A null or empty adsHonorId sends nothing and logs nothing.
            if (TextUtils.isEmpty(adsHonorId)) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("adsHonorId", adsHonorId);
            // A null list is sent as the text "null". Otherwise List.toString is used, for example
            // "[a, b]".
            hashMap.put("succeed_ids", successPreloadIds == null ? "null" : successPreloadIds.toString());
            sendEvent(ctx, "Mads_Preload_Result", hashMap);
            return;
        }
        Logger.logWarn("Stats.Mads", "#statsAdPreloadResult cloud config not allow to stats");
    }

    public static void statsMadsLoad(boolean success, String placementId, String rid, String sid, boolean hasFill, int retCode, String msg, String host, long duration) {
        // Sends "-2" as the source key.
        statsMadsLoadResult(success, placementId, rid, sid, hasFill, retCode, msg, host, duration, "-2");
    }

    public static void statsAdPreloadStart(Context ctx, int size) {
        if (CloudConfig.isStatsEnabled()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("idsSize", "" + size);
            sendEvent(ctx, "Mads_Preload_Start", hashMap);
            return;
        }
        Logger.logWarn("Stats.Mads", "#statsAdPreloadStart cloud config not allow to stats");
    }

    /**
     * Does not catch, so a dispatch failure reaches the caller and the log line is skipped.
     */
    public static void sendEvent(Context ctx, String eventId, HashMap<String, String> hashMap) {
        StatsDispatcher.sendEvent(ctx, eventId, hashMap);
        Logger.logInfo("Stats.Mads", "#onEvent[" + eventId + "]" + " " + hashMap.toString());
    }

    public static void statsMadsShow(AdData ad) {
        try {
            HashMap<String, String> map = new LinkedHashMap<>();
            addAdFields(ad, map);
            map.put("gp_version", GP.getGpVersion(AppContext.getContext()));
            sendEvent(AppContext.getContext(), "Mads_Show", map);
        } catch (Exception e) {
            Logger.logError("Stats.Mads", "statsMadsShow error : " + e.getMessage());
        }
    }

    public static void statsMadsLoadResult(boolean success, String placementId, String rid, String sid, boolean hasFill, int retCode, String msg, String host, long duration, String sourceKey) {
        try {
            HashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("success", "" + success);
            hashMap.put("placement_id", placementId);
            hashMap.put("has_fill", "" + hasFill);
            hashMap.put("ret_code", "" + retCode);
            hashMap.put("msg", msg);
            // The "host" field holds HostInfo.getHost(), while the host parameter is stored under
            // "portal".
            hashMap.put("host", HostInfo.getHost());
            hashMap.put("portal", host);
            hashMap.put("duration", "" + duration);
            hashMap.put("rid", rid);
            hashMap.put("sid", sid);
            // sourceKey goes through StatsDispatcher.addSourceKey rather than a direct put, the
            // same way addAdFields handles ad.getAdSourceKey().
            StatsDispatcher.addSourceKey(sourceKey, hashMap);
            sendEvent(AppContext.getContext(), "Mads_LoadResult", hashMap);
        } catch (Exception e) {
            Logger.logError("Stats.Mads", "statsMadsResult error : " + e.getMessage());
        }
    }

    /**
     * Reports whether a stored resource was ready, with the result and offline state sent as "1"
     * or "0", through the sendRandomEvent path.
     */
    public static void statsMadsResFormDb(boolean success, String placementId, String adId, String creativeId, boolean ifOffline, String type) {
        try {
            HashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("result", success ? "1" : "0");
            hashMap.put("placement_id", placementId);
            hashMap.put("ad_id", adId);
            hashMap.put("creative_id", creativeId);
            hashMap.put("if_offline", ifOffline ? "1" : "0");
            hashMap.put("type", type);
            sendRandomEvent(AppContext.getContext(), "Mads_ResReadyStatus", hashMap);
        } catch (Exception e) {
            Logger.logError("Stats.Mads", "statsMadsResultFormDB error : " + e.getMessage());
        }
    }
}
