/*
 * Holds the details of one ad load error in public mutable fields, filled through the nested
 * Builder's chained setters and copied by build(). The constructor assigns builder fields
 * directly, so the extras array and hbResultData map are the same objects the builder holds.
 * Builder fields left unset keep Java defaults, except maxRetries (2), remainingDelay (1) and
 * startLoadEnabled (true).
 */
package san.report;

import java.util.HashMap;

import san.result.AdResult;

public class AdRecord {

    /**
     * This is the same array the builder held, so element changes after build() show in both.
     */
    public String[] extras;
    public String errorCode;
    public String errorMessage;
    /**
     * Takes the builder's tagLabel, which setErrorInfo sets.
     */
    public String summary;
    public String tag;
    public String adFormat;
    public long timestamp;
    /**
     * Takes the builder's adId, which setIdentity sets.
     */
    public String name;
    public int errorSubCode;

    public boolean enabled;
    public String minIntervalStart;
    public String minIntervalReturn;
    public String adSizeText;
    public String infoText;
    public int adSizeCode;

    public int loaderId;
    public String localExtras;
    public String loaderClassName;
    public String networkId;
    /**
     * This shares the builder's map; there is no setter, so callers assign the builder's public
     * field before build().
     */
    public HashMap<String, String> hbResultData;
    public int maxRetries;
    public int remainingDelay;
    public String adFormatLabel;
    public String loadStartTime;
    public String networkIdSetting;
    public String placementStartLoad;
    public String adFormatName;

    /**
     * Reads every value from builder, so a null builder throws NullPointerException.
     */
    public AdRecord(Builder builder) {
        // These defaults are overwritten from the builder below, which starts at the same 2 and 1,
        // so an untouched builder still yields 2 and 1.
        this.maxRetries = 2;    // 默认值
        this.remainingDelay = 1;    // 默认值
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
        this.summary = builder.tagLabel;
        this.extras = builder.extras;
        this.tag = builder.tag;
        this.adFormat = builder.adFormat;
        this.timestamp = builder.timestamp;
        this.name = builder.adId;
        this.errorSubCode = builder.errorSubCode;
        this.enabled = builder.enabled;
        this.minIntervalStart = builder.minIntervalStart;
        this.minIntervalReturn = builder.minIntervalReturn;
        this.adSizeText = builder.adSizeText;
        this.infoText = builder.infoText;
        this.adSizeCode = builder.adSizeCode;
        this.loaderId = builder.loaderId;
        this.localExtras = builder.localExtras;
        this.loaderClassName = builder.loaderClassName;
        this.networkId = builder.networkId;
        this.hbResultData = builder.hbResultData;
        this.maxRetries = builder.maxRetries;
        this.remainingDelay = builder.remainingDelay;
        this.adFormatLabel = builder.adFormatLabel;
        this.loadStartTime = builder.loadStartTime;
        this.networkIdSetting = builder.networkIdSetting;
        this.placementStartLoad = builder.placementStartLoad;
        this.adFormatName = builder.adFormatName;
    }

    /**
     * Each setter stores its arguments and returns this, so calls chain in any order and a
     * repeated call overwrites earlier values. Fields without a setter are assigned directly.
     */
    public static class Builder {
        public String[] extras;
        public String errorCode;
        public String errorMessage;
        public String tagLabel;
        public String tag;
        public String adFormat;
        public long timestamp;
        public String adId;
        public int errorSubCode;

        public boolean enabled;
        public String minIntervalStart;
        public String minIntervalReturn;
        public String adSizeText;
        public String infoText;
        public int adSizeCode;
        public AdErrorInfo minIntervalInfo;
        public AdErrorOptions adSizeOptions;

        public int loaderId;
        public String localExtras;
        public String loaderClassName;
        public String networkId;
        public HashMap<String, String> hbResultData;
        /**
         * Starts at 2 to match the record's constructor default.
         */
        public int maxRetries = 2;
        public int remainingDelay = 1;
        public String adFormatLabel;
        public String loadStartTime;
        public String networkIdSetting;
        public String adFormatName;
        public String placementStartLoad;
        public boolean startLoadEnabled = true;
        public boolean passesRestrictions;
        public String loaderClassLabel;
        public String localExtrasText;
        public AdResult adResult;
        public String sizeName;
        public long loadTime;


        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * Sets five identity values together; adId becomes the record's name.
         */
        public Builder setIdentity(String tag, String adId, int errorSubCode, String adFormat, long timestamp) {
            this.tag = tag;
            this.adId = adId;
            this.errorSubCode = errorSubCode;
            this.adFormat = adFormat;
            this.timestamp = timestamp;
            return this;
        }

        public Builder setIntervalAndOptions(AdErrorInfo adErrorInfo, AdErrorOptions adErrorOptions) {
            this.minIntervalInfo = adErrorInfo;
            this.adSizeOptions = adErrorOptions;
            return this;
        }

        public Builder setAdSizeCode(int adSizeCode) {
            this.adSizeCode = adSizeCode;
            return this;
        }

        public Builder setLocalExtras(String localExtras) {
            this.localExtras = localExtras;
            return this;
        }

        /**
         * All four parameters are Strings, so swapped arguments still compile and land in the
         * wrong fields.
         */
        public Builder setNetworkInfo(String minIntervalStart, String infoText, String loadStartTime, String networkIdSetting) {
            this.minIntervalStart = minIntervalStart;
            this.infoText = infoText;
            this.loadStartTime = loadStartTime;
            this.networkIdSetting = networkIdSetting;
            return this;
        }

        public Builder setLoaderInfo(String loaderClassName, String networkId) {
            this.loaderClassName = loaderClassName;
            this.networkId = networkId;
            return this;
        }

        /**
         * Stores adSizeText, then minIntervalReturn; both are Strings, so the compiler does not
         * check their order.
         */
        public Builder setSizeInfo(String adSizeText, String minIntervalReturn) {
            this.adSizeText = adSizeText;
            this.minIntervalReturn = minIntervalReturn;
            return this;
        }

        /**
         * tagLabel becomes the record's summary, and extras is kept by reference.
         */
        public Builder setErrorInfo(String errorMessage, String tagLabel, String[] extras) {
            this.errorMessage = errorMessage;
            this.tagLabel = tagLabel;
            this.extras = extras;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setLoaderId(int loaderId) {
            this.loaderId = loaderId;
            return this;
        }

        public Builder setAdFormatLabel(String adFormatLabel) {
            this.adFormatLabel = adFormatLabel;
            return this;
        }

        /**
         * Each call creates a new record from the current state, so records from one builder share
         * its array and map.
         */
        public AdRecord build() {
            return new AdRecord(this);
        }
    }
}
