/*
 * Turns an ad server response into cached ads. handleResponseAdCache first drops the ad ids and
 * cids the response reports as gone, then parses each placement's ads on a background task into
 * AdItem plus raw-JSON pairs, one per target position id, and collects play queues in
 * single-source mode. saveCacheAds stores the queues and pairs through AdCacheManager, then on
 * another task walks each valid ad through the requested, loaded and cached lifecycle steps,
 * stopping once AdStrategy refuses further loads. preloadAd runs the same lifecycle for a single
 * ad on the caller's thread.
 */
package san.bw;

import android.text.TextUtils;
import android.util.Pair;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.bridge.ReservationBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.ab.AdLifecycle;
import san.ab.AppContext;
import san.am.AdLogger;
import san.an.AdSender;
import san.bi.AdStrategy;
import san.bo.AdCacheManager;
import san.ca.AdFormat;
import san.ca.AdItem;
import san.ca.AdPlayQueue;
import san.ca.AdTypeChecker;

/**
 * 广告缓存的实现
 */
public class AdCacheHandler {
    /**
     * Receives the getAdId value of every accepted AdItem, one entry per position copy, so an id
     * can repeat; it is invoked on the task thread and only when parsing finishes without an
     * exception.
     */
    public interface ResultCallback {
        void onResult(List<String> cids);

    }


    /**
     * 缓存广告数据日志
     */
    private static void logCacheData(List<Pair<AdItem, String>> ads) {
        // Guarded so the string is built only when logging is on; two ads give e.g.
        // {[LoaderA|0|x],[LoaderB|1|y],} with the trailing comma kept.
        if (AdLogger.isEnabled()) {
            StringBuilder data = new StringBuilder();
            data.append("#handleAdsForCache data : ");
            data.append("{");
            for (Pair<AdItem, String> item : ads) {
                data.append("[");
                data.append(item.first.getLoaderClassName());
                data.append("|");
                data.append(item.first.getIndex());
                data.append("|");
                data.append(item.first.getAdId());
                data.append("],");
            }
            data.append("}");
            AdLogger.i("MadsDataHelper", data.toString());
        }
    }

    /**
     * 缓存广告
     *
     * @param ads         广告列表
     * @param adQueueList 轮播队列
     */
    private static void saveCacheAds(final List<Pair<AdItem, String>> ads, List<AdPlayQueue> adQueueList) {
        // Queues are saved even when the ad list is empty; the early return below skips only the
        // ad saving and the lifecycle task.
        if (adQueueList != null && adQueueList.size() > 0) {
            AdCacheManager.getInstance().saveAdQueues(adQueueList);
        }
        if (ads == null || ads.isEmpty()) {
            return;
        }
        logCacheData(ads);
        // Ads are persisted before the lifecycle task is queued, so they stay cached even when the
        // loop below stops early.
        AdCacheManager.getInstance().saveAds(ads);
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                // 将后续广告都放入缓存
                for (Pair<AdItem, String> item : ads) {
                    AdItem adItem = item.first;
                    // Null or invalid entries are skipped without any lifecycle call.
                    if (adItem == null || !adItem.isValid()) {
                        continue;
                    }
                    // onRequested runs before the load check, so the ad at which loading stops is
                    // marked requested but never loaded; the break then ends the walk for all
                    // remaining ads, not only this one.
                    AdLifecycle.onRequested(adItem);
                    if (!AdStrategy.canStartLoad()) {
                        break;
                    }
                    AdLifecycle.onLoaded(adItem);
                    AdLifecycle.onCached(adItem);
                    // VAST ads are additionally sent through AdSender with their request url.
                    if (AdTypeChecker.isVast(adItem)) {
                        AdSender.sendAd(AppContext.getContext(), adItem, adItem.getRequestUrl(), true, null);
                    }
                }
            }
        });
    }


    /**
     * 处理响应数据，将广告缓存下
     */
    public static void handleResponse(JSONObject response, AdFormat format, String sessionId)
            throws JSONException {
        // Uses AdStrategy's restriction list as the valid position ids, always performs
        // stale-position removal and passes no callback.
        handleResponseAdCache(AdStrategy.getPassingRestrictions(),
                response, format, sessionId, false, null);
    }


    public static void uploadAdSource(final AdItem adItem) {
        // A source id of "0" does nothing; any other value removes the ad source for the item's
        // loader class on a background task.
        if (TextUtils.equals("0", adItem.getAdSourceId())) {
            return;
        }
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() throws Exception {
                AdCacheManager.getInstance().removeAdSource(adItem.getLoaderClassName(), null);
            }
        });
    }

    /**
     * 处理 response 返回之后的广告缓存
     *
     * @param validAdIds 可用的广告位列表
     * @param response    服务端响应
     * @param format      广告形式
     * @param sessionId   mads-session
     * @param skipRemove 是否跳过移除旧cache广告
     * @param rc          缓存回调
     */
    public static void handleResponseAdCache(final List<String> validAdIds, final JSONObject response, final AdFormat format,
                                             final String sessionId, final boolean skipRemove, final ResultCallback rc)
            throws JSONException {
        // Both cleanups happen before the parse task is queued: ad ids are removed synchronously
        // here, while cids are removed by a task of their own.
        handleUnexistAdIds(response);
        handleUnexistCids(response);
        TaskHelper.getInstance().run(new Task("Ads.handleResponseAdCache") {
            @Override
            public void execute() {
                try {
                    List<String> cidList = new ArrayList<>();
                    List<Pair<AdItem, String>> ads = new ArrayList<>();
                    List<AdPlayQueue> adQueueList = new ArrayList<>();


                    // With no placements the loop is skipped, yet saveCacheAds and the callback
                    // still run with empty lists.
                    final JSONArray list = response.optJSONArray("placements");
                    int length = list != null ? list.length() : 0;
                    // Reservation updates are forwarded before any placement is parsed and do not
                    // depend on the placements.
                    JSONArray reservationArray = response.optJSONArray("update_reservation");
                    if (reservationArray != null && reservationArray.length() != 0) {
                        ReservationBridge.updateReservation(reservationArray);
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject placement = list.getJSONObject(i);
                        String posId = placement.optString("pos_id");
                        // getJSONArray throws when "ads" is missing, which sends the whole task to
                        // the catch below, so ads gathered from earlier placements are not saved
                        // either.
                        JSONArray adlist = list.getJSONObject(i).getJSONArray("ads");

                        // 对本广告位的后续广告保持生效
                        boolean isMulti = false;
                        for (int j = 0, len = adlist.length(); j < len; j++) {
                            JSONObject ad = adlist.getJSONObject(j);
                            List<String> placementIds = new ArrayList<>();
                            if (ad.has("pos_ids")) {
                                JSONArray ja = ad.optJSONArray("pos_ids");
                                if (ja != null && ja.length() > 0) {
                                    // Single-source mode copies every listed id unfiltered and
                                    // leaves isMulti false, so no stale positions are removed.
                                    if (AdStrategy.isSingleSourceMode(AppContext.getContext())) {
                                        for (int k = 0; k < ja.length(); k++) {
                                            placementIds.add(ja.getString(k));
                                        }
                                    } else {
                                        for (int k = 0; k < ja.length(); k++) {
                                            // An id is kept while the request is unfinished, when
                                            // validAdIds is null or empty, or when it lists the
                                            // id; e.g. finished, validAdIds ["1001"], pos_ids
                                            // ["1001","1002"] keeps only "1001".
                                            if (!AdStrategy.isRequestFinished() || validAdIds == null
                                                    || validAdIds.size() <= 0 || validAdIds.contains(ja.getString(k))) {
                                                placementIds.add(ja.getString(k));
                                            }
                                        }
                                        isMulti = true;
                                    }
                                }
                            }
                            // Covers both a missing pos_ids list and one filtered down to nothing,
                            // e.g. validAdIds ["9"] above would leave the ad on the placement's
                            // own pos_id.
                            if (placementIds.isEmpty()) {
                                placementIds.add(posId);
                            }
                            for (String pid : placementIds) {
                                // A fresh AdItem is built from the same JSON for each position so
                                // every copy carries its own pos id; the raw JSON string is stored
                                // beside it.
                                AdItem adItem = new AdItem(ad, true, true);
                                if (!adItem.isValid()) {
                                    continue;
                                }
                                adItem.setPosId(pid);
                                adItem.setFormat(format.name());
                                adItem.setSessionId(sessionId);
                                // 保存广告id列表
                                Pair<AdItem, String> item = new Pair<>(adItem, ad.toString());
                                ads.add(item);
                                cidList.add(adItem.getAdId());
                                AdLogger.d("MadsDataHelper", "adData.placementId = " + pid);
                            }
                            // 移除缓存中不再属于该广告的广告位
                            if (isMulti && !skipRemove) {
                                // Cached positions of this ad that the response no longer lists
                                // are removed; e.g. cache [A,B,C] and response [A,B] gives
                                // removePosIds([C], adId). The call is made even when nothing is
                                // left to remove.
                                String adId = ad.optString("ad_id");
                                List<String> posIdList = AdCacheManager.getInstance().getPosIdsForAd(adId);
                                posIdList.removeAll(placementIds);
                                AdCacheManager.getInstance().removePosIds(posIdList, adId);
                                if (!posIdList.isEmpty()) {
                                    AdLogger.d("MadsDataHelper", "handleResponseAdCache need remove adId: " + adId + "  posIds : " +
                                            Arrays.toString(posIdList.toArray()));
                                }
                            }
                        }

                        /**
                         * 单资源的队列处理
                         */
                        if (AdStrategy.isSingleSourceMode(AppContext.getContext())) {
                            // The first queue entry's ad_id and cid seed the queue at index 0,
                            // while the whole array is kept as its JSON string.
                            JSONArray queueJson = placement.optJSONArray("play_queue");
                            if (queueJson != null && queueJson.length() > 0) {
                                AdPlayQueue adPlayQueue = new AdPlayQueue();
                                JSONObject firstAd = queueJson.getJSONObject(0);
                                adPlayQueue.setPlacementId(posId);
                                adPlayQueue.setQueueJson(queueJson.toString());
                                adPlayQueue.setAdId(firstAd.optString("ad_id"));
                                adPlayQueue.setCid(firstAd.optString("cid"));
                                adPlayQueue.setIndex(0);
                                adQueueList.add(adPlayQueue);
                                AdLogger.d("MadsDataHelper", "placementId = " + posId + "; queue = " + adPlayQueue.toQueueString());
                            }
                        }


                    }
                    // Saved once, after every placement has been parsed.
                    saveCacheAds(ads, adQueueList);

                    if (rc != null) {
                        rc.onResult(cidList);
                    }

                } catch (Exception ex) {
                    // Any exception ends the task: nothing collected is saved and the callback is
                    // skipped.
                    AdLogger.d("MadsDataHelper", "#handleResponseAdCache exception=" + ex.getMessage());
                }
            }
        });
    }

    /**
     * 处理过期广告
     */
    private static void handleUnexistCids(JSONObject response) {
        try {
            // The try here only covers checking and queueing; exceptions thrown inside execute are
            // not caught by it.
            if (response == null || !response.has("unexisted_cids")) {
                return;
            }
            final JSONArray jsonArray = response.optJSONArray("unexisted_cids");
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            TaskHelper.getInstance().run(new Task("Ads.handleUnExistAds") {
                @Override
                public void execute() throws Exception {
                    List<String> cids = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Entries are objects carrying a "cid" field; empty cids are left out of
                        // the list, but the full array still goes to removeUnexistCids.
                        String cid = jsonArray.getJSONObject(i).optString("cid");
                        if (!TextUtils.isEmpty(cid)) {
                            cids.add(cid);
                        }
                    }
                    AdCacheManager.getInstance().removeUnexistCids(jsonArray);
                    AdCacheManager.getInstance().removeCids(cids);
                    AdLogger.d("MadsDataHelper", "#handleUnExistAds :" + cids);
                }
            });
        } catch (Exception e) {
            AdLogger.e("MadsDataHelper", "#handleUnExistCid exception=" + e.getMessage());
        }
    }

    public static String getAdType(AdItem adItem) {
        // Check order decides the label: video wins over vast, vast over jstag, and anything else
        // is reported as image.
        return AdTypeChecker.isVideo(adItem) ? "video" :
                AdTypeChecker.isVast(adItem) ? "vast" :
                        AdTypeChecker.isJsTag(adItem) ? "jstag" :
                                "image";
    }

    /**
     * 处理过期的广告id
     */
    private static void handleUnexistAdIds(JSONObject response) {
        try {
            if (response == null || !response.has("unexisted_adids")) {
                return;
            }
            // Unlike unexisted_cids, this is a plain array of strings; a non-array value throws
            // and is logged below.
            JSONArray ja = response.getJSONArray("unexisted_adids");
            if (ja.length() == 0) {
                return;
            }
            List<String> adIds = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                adIds.add(ja.getString(i));
            }
            // Both removal calls receive the same id list.
            AdCacheManager.getInstance().removeUnexistAdIds(adIds);
            AdCacheManager.getInstance().removeAdIds(adIds);
            AdLogger.d("MadsDataHelper", "#handleUnExistAds :" + adIds);
        } catch (Exception e) {
            AdLogger.e("MadsDataHelper", "#handleUnExistAds exception=" + e.getMessage());
        }
    }

    /**
     * 对单条广告执行缓存流程
     */
    public static void preloadAd(AdItem adItem) {
        // Unlike saveCacheAds there is no canStartLoad check here, and any exception from the
        // lifecycle calls is silently dropped.
        if (adItem == null || !adItem.isValid()) {
            return;
        }
        try {
            AdLifecycle.onRequested(adItem);
            AdLifecycle.onLoaded(adItem);
            AdLifecycle.onCached(adItem);
            if (AdTypeChecker.isVast(adItem)) {
                AdSender.sendAd(AppContext.getContext(), adItem, adItem.getRequestUrl(), true, null);
            }
        } catch (Exception ignored) {
        }

    }

}
