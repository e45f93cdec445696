package san.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One first-party ad as the ad server returns it. The fields are read from the ad's JSON; a
 * missing field reads as empty, zero or false. The loader records in the same JSON whether the ad
 * came from the offline cache, the file cache or the database.
 */
public class AdData {

    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getAdId() {
        return json.optString("ad_id");
    }

    public String getCreativeId() {
        return json.optString("creative_id");
    }

    /**
     * The creative id, which the ad server and the ad database call "cid".
     */
    public String getCid() {
        return getCreativeId();
    }

    public String getPlacementId() {
        return json.optString("placement_id");
    }

    public String getRid() {
        return json.optString("rid");
    }

    public String getSid() {
        return json.optString("sid");
    }

    public String getSRid() {
        return json.optString("s_rid");
    }

    public int getDtp() {
        return json.optInt("dtp");
    }

    public int getDid() {
        return json.optInt("did");
    }

    public int getFormatId() {
        return json.optInt("formatid");
    }

    public int getJumpType() {
        return json.optInt("jump_type");
    }

    public String getAmpAppId() {
        return json.optString("amp_app_id");
    }

    public String getSource() {
        return json.optString("source");
    }

    public String getAdSourceKey() {
        return json.optString("ad_source_key");
    }

    /**
     * -1 when the ad carries no bid.
     */
    public long getBid() {
        return json.optLong("bid", -1L);
    }

    public boolean isOffline() {
        return json.optBoolean("offline");
    }

    public boolean isCached() {
        return json.optBoolean("cached");
    }

    public boolean isFromDB() {
        return json.optBoolean("from_db");
    }

    public String getPlacementInfo() {
        return json.optString("placement_info", null);
    }

    public String getLoaderClassName() {
        return json.optString("loader_class_name");
    }

    public int getIndex() {
        return json.optInt("index");
    }

    public int getDisplayType() {
        return json.optInt("display_type");
    }

    public int getOrientation() {
        return json.optInt("orientation");
    }

    public boolean getSupportCache() {
        return json.optBoolean("support_cache");
    }

    public boolean isColdStart() {
        return json.optBoolean("cold_start");
    }

    public void setColdStart() {
        put("cold_start", true);
    }

    /**
     * How long the ad still has to wait, in ms; 0 or less when it need not.
     */
    public long getRemainedDelayTime() {
        return json.optLong("remained_delay_time");
    }

    public boolean hasDelayTimeRestrictions() {
        return getRemainedDelayTime() > 0L;
    }

    public boolean isShowReportEnabled() {
        return json.optBoolean("show_report");
    }

    /**
     * "day_count": the shows of the day, day being whole days since the epoch.
     */
    public String getDailyShow() {
        return json.optString("daily_show");
    }

    public void setDailyShow(String dailyShow) {
        put("daily_show", dailyShow);
    }

    /**
     * The deep link of the ad; empty when it has none.
     */
    public String getDeepLink() {
        return json.optString("deep_link");
    }

    public String getLandingPage() {
        return json.optString("landing_page");
    }

    public int getActionType() {
        return json.optInt("action_type");
    }

    public String getAppData() {
        return json.optString("app_data");
    }

    public String getHBResultData() {
        return json.optString("hb_result");
    }

    public boolean isLogoVisible() {
        return json.optBoolean("logo_visible");
    }

    public String getLocalVideoPath() {
        return json.optString("local_video_path");
    }

    public List<String> getFirstQuartileTrackers() {
        return CreativeData.strings(json.optJSONArray("first_quartile_trackers"));
    }

    public List<String> getMidpointTrackers() {
        return CreativeData.strings(json.optJSONArray("midpoint_trackers"));
    }

    /**
     * Null when the ad carries no video tracking.
     */
    public VideoTrackingInfo getVideoTrackingInfo() {
        JSONObject tracking = json.optJSONObject("video_tracking");
        return tracking == null ? null : new VideoTrackingInfo(tracking);
    }

    public List<String> getClickTrackers() {
        return CreativeData.strings(json.optJSONArray("click_trackers"));
    }

    public List<String> getShowTrackUrls() {
        return CreativeData.strings(json.optJSONArray("show_trackers"));
    }

    /**
     * Null when the ad names no app.
     */
    public AppInfo getAppInfo() {
        JSONObject app = json.optJSONObject("app");
        return app == null ? null : new AppInfo(app);
    }

    /**
     * Null when the ad carries no creative.
     */
    public CreativeData getCreative() {
        JSONObject creative = json.optJSONObject("creative");
        return creative == null ? null : new CreativeData(creative);
    }

    public boolean isNewCache() {
        return json.optBoolean("new_cache");
    }

    public boolean isBottom() {
        return json.optBoolean("bottom");
    }

    public boolean isPreCache() {
        return json.optBoolean("pre_cache");
    }

    public long getModifyTime() {
        return json.optLong("modify_time");
    }

    /**
     * When the ad stops being shown, in ms since the epoch; 0 when it does not expire.
     */
    public long getExpireTime() {
        return json.optLong("expire_time");
    }

    /**
     * The ads of the given placement in an ad-server answer
     * ({"placements":[{"pos_id":..,"ads":[..]}]}); empty when it has none.
     */
    public static List<AdData> parseAds(JSONObject response, String posId) {
        List<AdData> ads = new ArrayList<>();
        JSONArray placements = response.optJSONArray("placements");
        for (int i = 0; placements != null && i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement == null || !posId.equals(placement.optString("pos_id"))) {
                continue;
            }
            JSONArray list = placement.optJSONArray("ads");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject ad = list.optJSONObject(j);
                if (ad != null) {
                    if (!ad.has("placement_id")) {
                        try {
                            ad.put("placement_id", posId);
                        } catch (Exception ignored) {
                        }
                    }
                    ads.add(new AdData(ad));
                }
            }
        }
        return ads;
    }

    /**
     * Null when the ad is no VAST video ad.
     */
    public san.vast.VastAd getVastAd() {
        JSONObject vast = json.optJSONObject("vast");
        return vast == null ? null : new san.vast.VastAd(vast);
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * The ad's JSON, as the ad database stores it.
     */
    @Override
    public String toString() {
        return json.toString();
    }

    public static class AppInfo {
        private final JSONObject json;

        AppInfo(JSONObject json) {
            this.json = json;
        }

        public String getPackageName() {
            return json.optString("package_name");
        }
    }
}
