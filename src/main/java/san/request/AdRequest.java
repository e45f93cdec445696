package san.request;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Requests an ad for a single placement from the ad server.
 */
public class AdRequest {

    private Context context;
    private int adType;
    private int sdkVersion;
    private int platform;
    private int orientation;
    /**
     * Always overwritten by the constructor from config, so this -1 is never seen after
     * construction.
     */
    private int adLimit = -1;
    private int adWidth;
    private int retryCount;
    private int minIntervalStart;
    private int minIntervalReturn;
    private int networkId;
    private long timestamp;
    private long startTime;
    private long endTime;
    private long loadStatus;
    private boolean testMode = false;
    private boolean consentGiven;
    private String country;
    private san.ad.AdResponse adResponse;

    private String appId;
    private String userId;
    private String deviceId;
    private String appKey;
    private String locale;
    private String placementId;
    private String extra;

    private RequestConfig.SessionInfo sessionInfo;


    /**
     * Creates an ad request
     *
     * @param context context, must not be null
     * @param placementId id of the ad placement, must not be null
     * @param adType ad type
     * @param config request parameters
     */
    public AdRequest(Context context, String placementId, int adType, RequestConfig config) {

        // Both checks run before any field is set; a null config still fails with a
        // NullPointerException on the first config read below.
        if (context == null) {
            throw new IllegalStateException("context cannot be null");
        }

        if (placementId == null) {
            throw new IllegalStateException("placementID cannot be null");
        }

        this.context = context;
        this.placementId = placementId;
        this.adType = adType;
        this.appId = config.appId;
        this.appKey = config.appKey;
        this.sdkVersion = config.sdkVersion;
        this.userId = config.userId;
        this.deviceId = config.deviceId;
        this.timestamp = config.timestamp;
        this.platform = config.platform;
        this.orientation = config.orientation;
        this.minIntervalStart = config.minIntervalStart;
        this.adWidth = config.adWidth;
        this.adLimit = config.adLimit;
        this.minIntervalReturn = config.minIntervalReturn;
        this.testMode = config.testMode;
        this.locale = config.locale;
        this.startTime = config.startTime;
        this.endTime = config.endTime;
        this.loadStatus = config.loadStatus;
        this.retryCount = config.retryCount;
        this.networkId = config.networkId;
        this.sessionInfo = config.sessionInfo;
        this.consentGiven = config.consentGiven;
        this.country = config.country;
        this.extra = config.extra;
    }

    /**
     * Sends the request and keeps the first ad of the first placement
     *
     * @return the first ad, or null if the response is empty or cannot be read
     */
    public JSONObject getAd() {

        // Every failure ends in the catch below and returns null, including network errors and a
        // response missing "placements" or "ads".
        try {
            AdServer.Builder requestBuilder = new AdServer.Builder(context, placementId);

            String response =
                    requestBuilder.
                            setBaseParams(
                                    appId,
                                    appKey,
                                    sdkVersion,
                                    userId,
                                    deviceId,
                                    timestamp,
                                    platform,
                                    orientation,
                                    adType,
                                    minIntervalStart,
                                    minIntervalReturn,
                                    testMode,
                                    extra).
                            setAdWidth(adWidth).
                            setAdLimit(adLimit).
                            setLocale(locale).
                            setStartTime(startTime).
                            setEndTime(endTime).
                            setLoadStatus(loadStatus).
                            setRetryCount(retryCount).
                            setNetworkId(networkId).
                            setSessionInfo(sessionInfo).
                            setConsentGiven(consentGiven).
                            setCountry(country).
                            build().
                            execute();

            // An empty or null body returns null and leaves any earlier adResponse in place.
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            // Only index 0 of each array is read, as in {"placements":[{"ads":[{...}]}]}. An empty
            // array throws and ends in the catch below as null.
            JSONObject ad =
                    new JSONObject(response).
                            getJSONArray("placements").
                            getJSONObject(0).
                            getJSONArray("ads").
                            getJSONObject(0);

            // adResponse is replaced only on success, so after a failed call it still holds the ad
            // from an earlier request.
            adResponse = new san.ad.AdResponse(ad);
            adResponse.setPlacementId(placementId);

            return ad;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks whether a usable ad was received
     *
     * @return true if an ad response exists and is available
     */
    public boolean hasAdResponse() {
        // The field is read once so the null check and isAvailable() see the same object if
        // getAd() replaces it meanwhile.
        san.ad.AdResponse adResponse = this.adResponse;
        return adResponse != null && adResponse.isAvailable();
    }

    /**
     * Returns the ad received by the last request, if any
     *
     * @return ad response for this placement id, or null
     */
    public san.ad.AdResponse getAdResponse() {
        // Can be non-null while hasAdResponse() is false, when the ad is not available.
        return adResponse;
    }

}
