/*
 * Builds and sends one ad-fetch request for one or more placement ids, and hands the raw response
 * to an AdLoadCallback. A Builder collects the ids, tags, counts, load type, timeouts, request id
 * and bidders. Then load or syncLoad runs loadAd, which checks connectivity, assembles headers and
 * a JSON body, optionally encodes it, posts it with retries and validates the reply. The body
 * carries placements, the ads already stored for those ids, and assorted config values. The load
 * type shapes both the placement entries and which stored ads are reported.
 */
package san.adload;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.ad.AdData;
import san.api.ApiUrls;
import san.common.PlacementMap;
import san.settings.SettingsStore;
import san.util.ContextHolder;
import san.util.HttpClient;
import san.util.ServerMode;

public class AdRequest {
    private final Context context;
    private final List<String> posIds;
    /**
     * Maps placement id strings to tag strings. Only buildPlacements reads it, and only for
     * ADVANCE and CACHEAD loads, where a null map makes each placement ask for ad_count instead.
     */
    private final PlacementMap<String> placementTags;
    private final int adCount;
    /**
     * Sent twice: as the load_type header and inside every placement entry. It also decides which
     * stored ads buildExistedAds skips.
     */
    private final int loadType;
    private final int connectTimeout;
    private final int readTimeout;
    private final String requestId;
    private final String bidders;

    /**
     * Takes every value from the builder as is, with no validation; requestId and bidders stay
     * null unless they were set.
     */
    public AdRequest(Builder builder) {
        this.context = builder.context;
        this.posIds = builder.posIds;
        this.placementTags = builder.placementTags;
        this.adCount = builder.adCount;
        this.loadType = builder.loadType;
        this.requestId = builder.requestId;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.bidders = builder.bidders;
    }

    /**
     * User-Agent is only added when the stored WebSettings agent string is non-empty. load_type
     * repeats the value that buildPlacements also writes into each placement.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String userAgent = SettingsStore.getWebSettingsUa();
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        headers.put("Content-Type", "application/json");
        headers.put("Accept-Charset", "UTF-8");
        headers.put("load_type", String.valueOf(loadType));
        return headers;
    }

    /**
     * do ad post with retry.
     */
    private san.net.HttpResponse postWithRetry(final String requestUrl, final Map<String, String> header,
                                        final String params)
            throws IOException {
        // Starts as an IOException with no message, so a retry count of zero or less skips the
        // loop and throws this exception.
        IOException throwable = new IOException();

        int tryCount = 0;
        // Each failed attempt counts. With a retry count of 3, up to three posts are made and the
        // last IOException is rethrown.
        while (tryCount < san.config.RequestConfig.getRetryCount()) {
            try {
                return HttpClient.post("get_ad", requestUrl, header, params.getBytes(),
                        this.connectTimeout, this.readTimeout);
            } catch (IOException e) {
                throwable = e;
                tryCount++;
                san.log.Logger.warn("Mads.AdRequest",
                        "#doRetryPost(): URL: " + requestUrl + ", Retry count:" + tryCount + " and exception:" + throwable);
                try {
                    int sleepTime = san.config.AdConfig.getRetryInterval();
                    // Sleeps a random 0 to sleepTime-1 ms after every failure, including the final
                    // one. A non-positive interval makes nextInt throw IllegalArgumentException;
                    // the catch below logs it and the next attempt runs without waiting.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(sleepTime));
                } catch (Exception ex) {
                    san.log.Logger.warn("Mads.AdRequest", "#doRetryPost(): URL: " + requestUrl + ", Retry count:" + tryCount + " and exception:" + throwable);
                }
            }
        }
        throw throwable;
    }

    /**
     * Wraps the plain JSON body in a one-key object. With V2 enabled the text goes through
     * ParamEncoder twice under "s2", otherwise once under "s". If encoding throws, the warning is
     * logged and the empty object "{}" is returned.
     */
    private String encodeRequest(String plainText) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (san.config.AdConfig.isEncodeV2Enabled()) {
                jsonObject.put("s2", san.encode.ParamEncoder.encode(san.encode.ParamEncoder.encode(plainText)));
            } else {
                jsonObject.put("s", san.encode.ParamEncoder.encode(plainText));
            }
        } catch (Exception ex) {
            san.log.Logger.warn("Mads.AdRequest", "#syncLoadAd jsonObject error:" + ex.getMessage());
        }
        String encodeBody = jsonObject.toString();
        if (san.log.Logger.isDebugEnabled()) {
            san.log.Logger.debug("Mads.AdRequest", "#syncLoadAd, load ad request body is " + encodeBody);
        }
        return encodeBody;
    }

    /**
     * Produces one placement object per posId, in posIds order. Load types other than ADVANCE and
     * CACHEAD ask for adCount ads; those two ask for offline or cache counts chosen by the id's
     * tag. Every entry carries support_video true and load_type.
     */
    private JSONArray buildPlacements() throws JSONException {
        JSONArray placements = new JSONArray();

        if (loadType != LoadType.ADVANCE.getValue() && loadType != LoadType.CACHEAD.getValue()) {
            for (String posId : posIds) {
                JSONObject placement = new JSONObject();
                try {
                    // Integer.valueOf throws NumberFormatException for a non-numeric id. That is
                    // not a JSONException, so it leaves this method and lands in buildParams'
                    // general catch.
                    placement.put("pos_id", Integer.valueOf(posId));
                    placement.put("ad_count", adCount);
                    // The offline count is only requested for NORMAL loads when new-cache requests
                    // are off.
                    if (loadType == LoadType.NORMAL.getValue() && !san.config.RequestConfig.isNewCacheRequest(this.context)) {
                        placement.put("ad_offline_count", san.config.AdConfig.getOfflineCount(loadType));
                    }
                    placement.put("support_video", true);
                    placement.put("load_type", loadType);
                } catch (JSONException e) {
                    san.log.Logger.warn("Mads.AdRequest", "#createPlacementInfo error :" + e.getMessage());
                }
                placements.put(placement);
            }
        } else {
            for (String posId : posIds) {
                JSONObject placement = new JSONObject();
                // Outside the try, so a non-numeric id propagates to buildParams here as well.
                placement.put("pos_id", Integer.valueOf(posId));
                try {
                    if (this.placementTags != null) {
                        // Stays empty when no key's string form equals posId.
                        String tag = "";

                        // Linear scan comparing each key's string form with posId; the first match
                        // wins.
                        for (Map.Entry<?, ?> it : this.placementTags.entrySet()) {
                            if (posId.equals(it.getKey().toString())) {
                                tag = it.getValue().toString();
                                break;
                            }
                        }
                        // The two checks are independent, so a tag holding both values asks for
                        // offline and cache counts in one placement.
                        if (tag.contains(PlacementTag.OFFLINE.getValue())) {
                            placement.put("ad_offline_count", san.config.AdConfig.getPlacementOfflineCount());
                        }
                        if (tag.contains(PlacementTag.CACHE.getValue())) {
                            placement.put("ad_cache_count", san.config.AdConfig.getPlacementCacheCount());
                        }
                    } else {
                        // ad_count is only sent in this branch when there is no tag map or the tag
                        // lookup threw. With a map present, a placement can carry no count at all.
                        placement.put("ad_count", adCount);
                    }
                } catch (Exception ex) {
                    placement.put("ad_count", adCount);
                }

                placement.put("support_video", true);
                placement.put("load_type", loadType);
                placements.put(placement);
            }
        }

        return placements;
    }

    /**
     * Assembles the body in a fixed order. An exception stops the remaining steps, but the keys
     * already set are still returned. For example, an invalid bidders string leaves out only the
     * later ParamsUtil parameters, while a bad posId drops placements and everything after it.
     */
    private String buildParams() {
        JSONObject paramsBuilder = new JSONObject();
        try {
            JSONArray reservedApps = reservedApps();
            if (reservedApps != null && reservedApps.length() > 0) {
                paramsBuilder.put("reserved_app", reservedApps);
            }
            paramsBuilder.put("placements", buildPlacements());
            JSONArray existedAd = buildExistedAds();
            paramsBuilder.put("existed_ad", existedAd);
            if (ServerMode.isSalesMode(context)) {
                // Only the first posId is used for the forced-ad entry, even when several ids are
                // requested.
                paramsBuilder.put("force_ad", san.bw.ForceAdIdManager.getInstance().buildRequest(posIds.get(0)));
            }
            if (san.config.RequestConfig.isNewCacheRequest(context)) {
                paramsBuilder.put("new_cache_request", 1);
            }
            paramsBuilder.put("layer_config_version", SettingsStore.getLayerConfigVersion());
            // org.json removes a key that is put with null, so rid is absent unless the builder
            // set requestId.
            paramsBuilder.put("rid", requestId);

            if (san.preinstall.PreInstallConfig.isCollectEnabled()) {
                // The collected list is sent whenever collection is enabled. Reporting it
                // separately also requires a non-empty list and reporting to be enabled.
                JSONArray preIns = san.preinstall.PreInstallCollector.collect(false);
                paramsBuilder.put("pre_ins", preIns);
                if (preIns != null && preIns.length() > 0 && san.preinstall.PreInstallConfig.isReportEnabled()) {
                    san.stats.PreInstallStats.report(preIns);
                }
            }

            if (!TextUtils.isEmpty(bidders)) {
                // bidders must be a JSON array in text form. Anything else throws JSONException,
                // which skips the putParams call below.
                paramsBuilder.put("bidder", new JSONArray(bidders));
            }
            san.ab.ParamsUtil.putParams(context, paramsBuilder);
        } catch (JSONException e) {
            san.log.Logger.warn("Mads.AdRequest", "#createParams jsonException :" + e.getMessage());
        } catch (Exception e) {
            san.log.Logger.warn("Mads.AdRequest", e);
        }
        return paramsBuilder.toString();
    }

    private JSONArray reservedApps() {
        return com.brivatix.bridge.BridgeHelper.takeEvents();
    }

    /**
     * Maps a stored ad to the pre_type value reported in existed_ad. With new-cache requests on,
     * only NEW_CACHE or CPD can result. Otherwise the first match in offline, bottom, precache
     * order wins: an ad that is both offline and bottom reports OFFLINE, and one matching none
     * reports CPD.
     */
    private int preCacheType(AdData response) {
        PreCacheType type;
        if (san.config.RequestConfig.isNewCacheRequest(context)) {
            if (response.isNewCache()) {
                type = PreCacheType.NEW_CACHE;
            } else {
                type = PreCacheType.CPD;
            }
        } else if (response.isOffline()) {
            type = PreCacheType.OFFLINE;
        } else if (response.isBottom()) {
            type = PreCacheType.BOTTOM;
        } else if (response.isPreCache()) {
            type = PreCacheType.PRECACHE;
        } else {
            type = PreCacheType.CPD;
        }
        return type.getValue();
    }

    /**
     * Defaults are one ad, NORMAL load type, and no request id or bidders. The connect and read
     * timeouts are read from AdConfig when the Builder is created, not when build runs.
     */
    public static class Builder {
        private final Context context;
        private final List<String> posIds;
        private PlacementMap<String> placementTags = new PlacementMap<>();
        private int adCount = 1;
        private String requestId;
        private int loadType = LoadType.NORMAL.getValue();
        private int connectTimeout = san.config.AdConfig.getConnectTimeout();
        private int readTimeout = san.config.AdConfig.getReadTimeout();
        private String bidders;

        /**
         * Wraps the id in an immutable single-element list and keeps the default empty tag map, so
         * ADVANCE or CACHEAD loads from this builder send no ad_count.
         */
        public Builder(Context context, String posId) {
            this.context = context;
            this.posIds = Collections.singletonList(posId);
        }

        /**
         * placementTags may be null here, which switches ADVANCE and CACHEAD placements to plain
         * ad_count requests.
         */
        public Builder(Context context, List<String> posIds, PlacementMap<String> placementTags) {
            this.context = context;
            this.posIds = posIds;
            this.placementTags = placementTags;
        }

        public Builder adCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder loadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder timeouts(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Expects a JSON array in text form; it is only parsed when the body is built.
         */
        public Builder bidders(String bidders) {
            this.bidders = bidders;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    /**
     * Runs the whole request on the calling thread and calls at most one callback method per call.
     * Returns the response body on success and null on every failure. Each failure path reports a
     * category (Network, BUILD or Server) through onError when a callback is given.
     */
    private String loadAd(AdLoadCallback callback) {
        // Connectivity is checked against the global ContextHolder context, not the request's own
        // context.
        if (!san.util.NetworkUtils.isConnected(ContextHolder.getContext())) {
            if (callback != null) {
                callback.onError("Network", "Network not connected...");
                san.log.Logger.debug("Mads.AdRequest", "#LoadAdData Failed, Network not connected...");
            }
            return null;
        }
        Map<String, String> headers = buildHeaders();
        String postData = buildParams();
        String url = ApiUrls.getAdUrl();

        san.log.Logger.debug("Mads.AdRequest", "#LoadAdData url:" + url);
        san.log.Logger.debug("Mads.AdRequest", "#LoadAdData postData:" + postData);

        // Plain mode sends the JSON as is; otherwise it is replaced by the encoded wrapper from
        // encodeRequest.
        postData = (san.config.AdConfig.isPlainRequest(context)) ? postData : encodeRequest(postData);
        if (TextUtils.isEmpty(postData)) {
            san.log.Logger.debug("Mads.AdRequest", "#LoadAdData Failed, postData is null");
            if (callback != null) {
                callback.onError("BUILD", "post data is null");
            }
            return null;
        }

        san.net.HttpResponse response;
        try {
            response = postWithRetry(url, headers, postData);
        } catch (IOException e) {
            san.log.Logger.debug("Mads.AdRequest", "#LoadAdData error : " + e.getMessage());
            if (callback != null) {
                callback.onError("Network", e.getMessage());
            }
            return null;
        }

        // Any status other than 200, including other 2xx codes, counts as a failure.
        if (response.getStatusCode() != 200) {
            san.log.Logger.debug("Mads.AdRequest", "#LoadAdData Failed, StatusCode : " + response.getStatusCode());
            if (callback != null) {
                callback.onError("Server", "error status code, code =" + response.getStatusCode());
            }
            return null;
        }

        String responseContent = response.getBody();
        if (TextUtils.isEmpty(responseContent)) {
            san.log.Logger.debug("Mads.AdRequest", "#LoadAdData Failed ,response content is null");
            if (callback != null) {
                callback.onError("Server", "response content is null");
            }
            // Failures are recorded for the URL only when the content is empty, not JSON or its
            // ret_code is missing, never for network or status errors.
            san.net.HostMonitor.reportFailure(url);
            return null;
        }

        try {
            JSONObject obj = new JSONObject(responseContent);
            // Only the presence of ret_code is checked, not its value, so a body carrying any
            // ret_code reaches onSuccess.
            if (!obj.has("ret_code")) {
                san.log.Logger.info("Mads.AdRequest", "#LoadAdData bad response.");
                if (callback != null) {
                    callback.onError("Server", "bad response");
                }
                san.net.HostMonitor.reportFailure(url);
                return null;
            }
        } catch (JSONException e) {
            san.log.Logger.info("Mads.AdRequest", "#LoadAdData bad response.");
            if (callback != null) {
                callback.onError("Server", "bad response");
            }
            san.net.HostMonitor.reportFailure(url);
            return null;
        }

        san.log.Logger.info("Mads.AdRequest", "#LoadAdData success.");
        if (callback != null) {
            // The callback gets the raw text, not the parsed object.
            callback.onSuccess(responseContent);
        }
        return responseContent;
    }

    /**
     * Reports the ads already stored under the requested ids as existed_ad entries. Bottom and
     * precache ads are skipped unless the load is ADVANCE. During NORMAL loads with new-cache
     * requests on, only ads that pass AdFilters.isAvailable are sent.
     */
    private JSONArray buildExistedAds() throws JSONException {
        JSONArray existedAds = new JSONArray();
        List<AdData> exists = new ArrayList<>();
        for (String posId : posIds) {
            List<AdData> ads = san.db.MadsDatabase.getInstance().getAdsByKey(posId);
            if (!ads.isEmpty()) {
                exists.addAll(ads);
            }
        }
        Set<String> existedIds = new HashSet<>();
        for (AdData item : exists) {
            if (loadType != LoadType.ADVANCE.getValue() && item.isBottom()) {
                continue;
            }
            if (loadType != LoadType.ADVANCE.getValue() && item.isPreCache()) {
                continue;
            }

            // Deduplicates by adId/creativeId. If posIds "1" and "2" both hold ad 12 with creative
            // 34, the key "12/34" lets only the first one become an entry.
            if (existedIds.contains(item.getAdId() + "/" + item.getCreativeId())) {
                continue;
            }
            // Filters only when new-cache requests are on and the load is NORMAL; every other
            // combination sends the ad unchecked.
            if (!san.config.RequestConfig.isNewCacheRequest(this.context) || loadType != LoadType.NORMAL.getValue()
                    || san.common.AdFilters.isAvailable(item)) {
                JSONObject obj = new JSONObject();
                // Ad and creative ids must be numeric strings; otherwise Integer.valueOf throws,
                // which drops existed_ad and the later keys in buildParams.
                obj.put("ad_id", Integer.valueOf(item.getAdId()));
                obj.put("modify_time", item.getModifyTime());
                // cid is omitted for an empty creative id.
                if (!TextUtils.isEmpty(item.getCreativeId())) {
                    obj.put("cid", Integer.valueOf(item.getCreativeId()));
                }
                obj.put("pre_type", preCacheType(item));
                existedAds.put(obj);

                // Recorded only after the ad is sent, so an ad rejected by the availability filter
                // does not block a later copy with the same ids.
                existedIds.add(item.getAdId() + "/" +
                        item.getCreativeId());
            }
        }

        return existedAds;
    }

    /**
     * On the main thread the work moves to TaskHelper; on any other thread it runs inline and
     * blocks the caller. The body string is dropped either way, so results arrive only through the
     * callback.
     */
    public void load(final AdLoadCallback callback) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            TaskHelper.getInstance().run(new Task() {
                @Override
                public void execute() {
                    loadAd(callback);
                }
            }, 4);
        } else {
            loadAd(callback);
        }
    }

    /**
     * Runs loadAd on whatever thread calls it, calls the callback, and also returns the body or
     * null.
     */
    public String syncLoad(AdLoadCallback callback) {
        return loadAd(callback);
    }

}
