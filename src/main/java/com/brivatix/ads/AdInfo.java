/*
 * Holds the configuration and runtime state of one ad source within a placement load. It is built
 * either from plain ids or from a JSON config entry, which supplies the network name, delays and
 * level settings. updateLoadStatus moves the entry through the LoadStatus codes and stamps load
 * start and end times. Scheduling reads those times together with a position (the level when level
 * mode is on and the level is non-negative, otherwise the index) to work out start offsets and
 * remaining wait. getStatsInfo flattens the state into JSON.
 */
package com.brivatix.ads;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import san.aa.BidConfig;
import san.bidding.BidParams;
import san.bidding.BidParamsFactory;
import san.config.LoadConfig;
import san.entity.AdEntity;
import san.mediation.AdClassRegistry;

public class AdInfo extends AdEntity {
    protected AdFormat adFormat;
    protected AdSize adSize = null;
    protected String networkId;
    protected String placementId;
    protected String rid;
    protected String spotId;
    protected String detailId;
    protected String loaderClassName;
    protected String sid;
    protected String loadTiming;
    protected String loadMode;
    protected Map<String, String> localExtras;
    /**
     * Starts at STATUS_INIT. Within this class it changes only through updateLoadStatus.
     */
    protected int loadStatus = AdInfo.LoadStatus.STATUS_INIT;

    private long waitTime = 0L;
    private long anchorWaitTime = 0L;
    private long delayTime = 0L;
    private int index = 0;
    private int level = 0; // only for LevelMode should use it.
    /**
     * -1 means no bid yet. setBid only accepts positive values, so this sentinel can't be restored
     * that way.
     */
    private long bid = -1L;

    /**
     * Timestamps in epoch milliseconds. Each stays -1 until its event is recorded.
     */
    private long placementStartTime = -1L;
    private long loadStartTime = -1L;
    private long loadEndTime = -1L;
    private long placementEndTime = -1L;
    private BidConfig hbResultData;
    private AdError loadError;
    private BidParams builtParams;
    private String passengerHBParams;

    private boolean anchorItem;
    private boolean headerBidding;
    private boolean cache = false;
    private boolean coldStart = false;
    private boolean supportLevel; // mark it, into true if level mode is open.

    public AdInfo(String placementId, String spotId, String rid) {
        this.placementId = placementId;
        this.spotId = spotId;
        this.rid = rid;
    }

    /**
     * Missing "level" becomes -1, which makes scheduling fall back to index. delay_time defaults
     * to 1000 ms; wait_time and anchor_wait_time default to 0.
     */
    public AdInfo(String placementId, String rid, JSONObject jsonObject) {
        this.placementId = placementId;
        this.rid = rid;
        this.spotId = jsonObject.optString("identity");
        this.networkId = jsonObject.optString("name");
        // A network name containing the marker substring flags this entry as an anchor, and the
        // name is rewritten before being stored.
        this.anchorItem = this.networkId.contains("adshonor");
        if (this.anchorItem) {
            this.networkId = this.networkId.replace("adshonor", "mads");
        }
        this.bid = jsonObject.optLong("");
        this.level = jsonObject.optInt("level", -1);
        this.headerBidding = jsonObject.optInt("") == 1;
        this.delayTime = jsonObject.optLong("delay_time", 1000L);
        this.waitTime = jsonObject.optLong("wait_time", 0L);
        this.anchorWaitTime = jsonObject.optLong("anchor_wait_time", 0L);
        this.supportLevel = jsonObject.optBoolean("support_level", false);
    }

    /**
     * Built lazily and at most once, and only for header-bidding entries. Otherwise this returns
     * null. Later calls return the cached params even if a different placement is passed.
     */
    public BidParams buildParams(String placement) {
        if (builtParams == null && headerBidding) {
            this.builtParams = BidParamsFactory.create(placement, networkId, spotId, adFormat);
        }
        return builtParams;
    }

    public AdFormat getAdFormat() {
        return this.adFormat;
    }

    public AdSize getAdSize() {
        return this.adSize;
    }

    public String getAdType() {
        // For example, the format name alone when adSize is null, or the name followed by adSize's
        // string form.
        return this.adFormat.getName() + (adSize != null ? adSize : "");
    }

    public long getBid() {
        return this.bid;
    }

    public String getDetailId() {
        // Cached after the first build. An empty or null value is rebuilt from the current ids.
        if (TextUtils.isEmpty(detailId)) {
            detailId = String.format("[%1$s_%2$s#%3$s_%4$s)]",
                    placementId, rid, networkId, spotId);
        }
        return detailId;
    }

    public BidConfig getHBResultData() {
        // hbResultData is hidden from callers unless this entry is header bidding.
        return headerBidding ? hbResultData : null;
    }

    public int getIndex() {
        return this.index;
    }

    public int getLevel() {
        return level;
    }

    public long getLoadEndTime() {
        return this.loadEndTime;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public long getLoadStartTime() {
        return this.loadStartTime;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public String getLoadTiming() {
        return this.loadTiming;
    }

    public String getLoaderClassName(AdFormat adFormat) {
        // The registry lookup runs only while no name is set, so the format passed in affects the
        // lookup only the first time. setAdFormat still overwrites the stored format on every
        // call.
        if (TextUtils.isEmpty(loaderClassName)) {
            this.loaderClassName = AdClassRegistry.getClassName(networkId, adFormat);
        }
        setAdFormat(adFormat);
        return this.loaderClassName;
    }

    public Map<String, String> getLocalExtras() {
        return this.localExtras;
    }

    /**
     * Example with position 2, delayTime 1000, waitTime 500: a non-anchor returns 500. An anchor
     * with delay enabled returns 2000 + 500 = 2500, and with delay disabled returns
     * anchorWaitTime. Position 0 always returns 0.
     */
    public long getMinIntervalToReturn() {
        // supported for LevelMode
        int position = (supportLevel && level >= 0) ? level : index;

        if (position == 0) { // no need to delay for first
            return 0;

        } else {
            if (anchorItem) {
                if (LoadConfig.isDelayEnabled()) {
                    return getMinIntervalToStart() + waitTime;
                } else {
                    return anchorWaitTime;
                }
            } else {
                return waitTime;
            }
        }
    }

    public long getMinIntervalToStart() {
        // supported for LevelMode
        int position = (supportLevel && level >= 0) ? level : index;
        // Example: level mode on and level 3 with delayTime 1000 gives a start offset of 3000 ms.
        return position * delayTime;
    }

    public String getNetworkId() {
        // The US locale keeps lowercasing independent of the device locale.
        return this.networkId.toLowerCase(Locale.US);
    }

    public String getPassengerHBParams() {
        return passengerHBParams;
    }

    public long getPlacementEndTime() {
        return this.placementEndTime;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public long getPlacementStartTime() {
        return this.placementStartTime;
    }

    public long getRemainedDelayTime() {
        // Remaining wait is the return interval minus the time since load end. For example, an
        // interval of 2500 and an end 1000 ms ago leave 1500. Before any end time is set,
        // loadEndTime is -1, so elapsed is huge and the result is negative.
        return getMinIntervalToReturn() - Math.abs(System.currentTimeMillis() - this.getLoadEndTime());
    }

    public String getRid() {
        return this.rid;
    }

    public String getSid() {
        return this.sid;
    }

    public String getSpotId() {
        return this.spotId;
    }

    /**
     * Any JSONException from put is swallowed, so a partly filled object can be returned.
     */
    public JSONObject getStatsInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("", this.spotId);
            jsonObject.put("", this.index);
            jsonObject.put("level", this.level);
            jsonObject.put("", this.placementStartTime);
            jsonObject.put("", this.loadStartTime);
            jsonObject.put("let", this.loadEndTime);
            jsonObject.put("", this.placementEndTime);
            jsonObject.put("", this.loadStatus);
            // Reports "-1" when no error has ever been recorded.
            jsonObject.put("", null == loadError ? "-1" : loadError.getErrorCode());
            jsonObject.put("plat", this.networkId.toLowerCase(Locale.US));
            jsonObject.put("", this.bid);
            jsonObject.put("cache", cache ? 1 : 0);
            jsonObject.put("wait", getMinIntervalToReturn());

        } catch (Exception e) {
        }

        return jsonObject;
    }

    public boolean hasDelayTimeRestrictions() {
        return this.getRemainedDelayTime() > 0L;
    }

    public boolean hasFinished() {
        // Succeeded, or any code from STATUS_FAILED upward (3 to 7), counts as finished. INIT and
        // START do not.
        return this.loadStatus == AdInfo.LoadStatus.STATUS_SUCCEED || this.loadStatus >= AdInfo.LoadStatus.STATUS_FAILED;
    }

    public boolean hasHBSucceed() {
        return hbResultData != null && hbResultData.isSucceed();
    }

    public boolean hasSucceed() {
        return this.loadStatus == AdInfo.LoadStatus.STATUS_SUCCEED;
    }

    /**
     * A fill only counts once its remaining delay has run out.
     */
    public boolean hasSucceedByPassingRestrictions() {
        return this.hasSucceed() && !this.hasDelayTimeRestrictions();
    }

    public boolean isAnchorItem() {
        return this.anchorItem;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    public boolean isHeaderBidding() {
        return this.headerBidding;
    }

    public boolean isIdle() {
        return this.loadStatus == AdInfo.LoadStatus.STATUS_INIT;
    }

    public boolean isRunning() {
        return this.loadStatus == AdInfo.LoadStatus.STATUS_START;
    }

    public void onPlacementStartEnd(String result, String loadMode) {
        // Records when the placement finished and the timing result and mode it finished with.
        this.placementEndTime = System.currentTimeMillis();
        this.loadTiming = result;
        this.loadMode = loadMode;
    }

    public void onPlacementStartLoad(String sid) {
        // Marks the placement start and the session id used for it.
        this.placementStartTime = System.currentTimeMillis();
        this.sid = sid;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBid(long bid) {
        // Zero, negative and unchanged values are ignored.
        if (bid > 0L && bid != this.bid) {
            this.bid = bid;
        }
    }

    public void setColdStart(boolean isColdStart) {
        this.coldStart = isColdStart;
    }

    public void setHBResultData(BidConfig result) {
        this.hbResultData = result;
        // A null result keeps the previous bid. Otherwise the bid becomes the result's price,
        // passed through an int cast.
        this.bid = result == null ? this.bid : (int) result.getPrice();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    public void setLoaderClassName(String loaderClassName) {
        this.loaderClassName = loaderClassName;
    }

    public void setLocalExtras(Map<String, String> extras) {
        this.localExtras = extras;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setPassengerHBParams(String params) {
        this.passengerHBParams = params;
    }

    @Override
    public String toString() {
        // Debug form. The bid is appended directly after the index with no label.
        return "[" + this.getPlacementId() + "_" + this.getRid() + "#" + this.networkId + "_"
                + this.getSpotId() + "@" + (supportLevel ? "LevelMode" : "")
                + ", level=" + this.level
                + ", index=" + this.index + ""
                + this.getBid()
                + ", intervalToStart=" + this.getMinIntervalToStart()
                + ", isAnchor=" + this.anchorItem
                + ", hasFilled=" + this.hasSucceed() + ", loadStats=" + this.loadStatus + "]";

    }

    /**
     * The shorter overloads delegate to the three-argument form, defaulting to no error and cache
     * false.
     */
    public void updateLoadStatus(int loadStatus) {
        this.updateLoadStatus(loadStatus, null, false);
    }

    public void updateLoadStatus(int loadStatus, AdError adError) {
        this.updateLoadStatus(loadStatus, adError, false);
    }

    public void updateLoadStatus(int loadStatus, AdError adError, boolean cache) {
        // Only a non-null error is stored, so an earlier error stays even when later calls pass
        // none. It is stored even if the status doesn't change.
        if (null != adError) {
            this.loadError = adError;
        }

        // Repeating the current status is a no-op, so timestamps are not re-stamped.
        if (this.loadStatus != loadStatus) {
            this.loadStatus = loadStatus;
            // Returning to INIT changes the status but leaves every timestamp as it was.
            if (loadStatus != AdInfo.LoadStatus.STATUS_INIT) {
                if (loadStatus == AdInfo.LoadStatus.STATUS_START) {
                    this.loadStartTime = System.currentTimeMillis();

                } else {
                    if (loadStatus == AdInfo.LoadStatus.STATUS_SUCCEED) {
                        // The cache flag is taken only on success. Failures leave the previous
                        // value.
                        this.cache = cache;
                    }

                    // An outcome reported without a prior START gets a start time equal to its end
                    // time, so load duration reads as about 0.
                    if (this.loadStartTime <= 0L) {
                        this.loadStartTime = System.currentTimeMillis();
                    }

                    this.loadEndTime = System.currentTimeMillis();
                }
            }

        }
    }

    public void updateLoadStatus(int loadStatus, boolean cache) {
        this.updateLoadStatus(loadStatus, null, cache);
    }

    /**
     * Status codes. STATUS_FAILED and every higher code are the failure variants that hasFinished
     * treats as terminal.
     */
    public interface LoadStatus {
        int STATUS_INIT = -1;
        int STATUS_START = 1;
        int STATUS_SUCCEED = 2;
        int STATUS_FAILED = 3;
        int STATUS_FAILED_CANCEL = 4;
        int STATUS_HB_FAILED = 5;
        int STATUS_FAILED_PACING = 6;
        int STATUS_FAILED_CAPPING = 7;
    }

    /**
     * Source-only marker annotation with no members. It is dropped at compile time and cannot be
     * read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadStatusValue {
    }
}
