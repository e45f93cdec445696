/*
 * Builds a description of the app, SDK and device, posts it to the config endpoint with retries,
 * and interprets the reply for ConfigManager. request chains createBody, which wraps
 * buildRequestJson's output under a single params entry, with postConfigRequest, then maps each
 * failure to a stats result code. It returns the parsed JSON only when ret_code equals
 * successCode. It returns null for other codes, an encoding failure or a transport failure. It
 * throws when the body is empty, lacks ret_code or cannot be parsed.
 */
package com.brivatix.ads.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brivatix.ads.base.IConfigRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import san.util.ContextHolder;
import san.util.AppInfo;
import san.util.ConfigStore;
import san.util.CloudConfigStore;
import san.util.ExtraParams;
import san.util.HttpClient;
import san.util.NetworkUtils;
import san.log.Logger;
import san.api.ApiUrls;
import san.config.RequestConfig;
import san.core.SdkInfo;
import san.net.HostMonitor;
import san.net.HttpResponse;
import san.stats.AdCommonStats;
import san.encode.ParamEncoder;

public class ConfigRequest implements IConfigRequest {
    /**
     * Timing bounds read once at class load and passed to every post.
     */
    private static final int MIN_INTERVAL_TO_START = RequestConfig.getMinIntervalToStart();
    private static final int MIN_INTERVAL_TO_RETURN = RequestConfig.getMinIntervalToReturn();

    /**
     * When non-empty, this text is used in place of the HTTP body once the status is 200.
     */
    public static String TEST_JSON = "";

    /**
     * ret_code values that request compares against; being protected, a subclass can assign
     * others.
     */
    protected int successCode = 10000;
    protected int notModifiedCode = 10008;
    protected int rateLimitCode = 10010;

    private Map<String, String> createBody(Context context) {
        return createCloudReqBody(context, "");
    }

    /**
     * Joins only the map values with &; with the single params entry from createCloudReqBody, the
     * body is just that JSON text. Each IOException counts one try and sleeps a random 0 to 9999
     * ms, using a clock-seeded Random, before the next. After retryCount failures, or at once when
     * retryCount is not positive, it returns null.
     */
    private HttpResponse postConfigRequest(String host, Map<String, String> postParams) {
        int retryCount = RequestConfig.getRetryCount();

        int postRetryNum = 0;

        StringBuilder postBuffer = new StringBuilder();
        if (postParams != null && postParams.size() > 0) {
            boolean firstItem = true;
            for (Map.Entry<String, String> m : postParams.entrySet()) {
                if (firstItem) {
                    firstItem = false;
                } else {
                    postBuffer.append("&");
                }
                postBuffer.append(m.getValue());
            }
        }
        while (postRetryNum < retryCount) {
            try {
                return HttpClient.post("config", host, null, postBuffer.toString().getBytes(), MIN_INTERVAL_TO_START, MIN_INTERVAL_TO_RETURN);
            } catch (IOException e1) {
                postRetryNum++;
                Logger.w("ConfigRequest4SDK", "doRetryPost(): URL: " + host + ", Retry count:" + postRetryNum + " and exception:" +
                        e1.toString());
                try {
                    Random random = new Random(System.currentTimeMillis());
                    int rMs = random.nextInt(10000);
                    Thread.sleep(rMs);
                } catch (Exception e2) {
                    // ignore.
                }
            }
        }
        return null;
    }


    /**
     * An empty appId falls back to the app's own id. A JSONException stops the filling and returns
     * the fields put so far.
     */
    public static JSONObject buildRequestJson(Context context, String appId) {
        JSONObject postParams = new JSONObject();
        Resources resources = context.getResources();
        try {
            postParams.put("app_pkg", AppInfo.getPackageName());
            postParams.put("app_id", TextUtils.isEmpty(appId) ? AppInfo.getAppId(context) : appId);
            postParams.put("app_ver", AppInfo.getAppVersion(context));
            postParams.put("sdk_ver", SdkInfo.getSdkVersion());
            postParams.put("sdk_ver_c", SdkInfo.getSdkVersionCode());
            postParams.put("mads_sdk_ver", 5000010);
            postParams.put("channel", AppInfo.getChannel());
            postParams.put("config_version", ConfigManager.getConfigVersion());
            postParams.put("os_type", "android");
            postParams.put("os_ver", Build.VERSION.SDK_INT);
            postParams.put("screen_width", resources.getDisplayMetrics().widthPixels);
            postParams.put("screen_height", resources.getDisplayMetrics().heightPixels);
            postParams.put("brand", Build.BRAND);
            postParams.put("manufacturer", Build.MANUFACTURER);
            postParams.put("device_model", Build.MODEL);
            postParams.put("dpi", resources.getDisplayMetrics().densityDpi);
            postParams.put("country", resources.getConfiguration().locale.getCountry());
            postParams.put("timezone", TimeZone.getDefault().getID());
            postParams.put("lang", resources.getConfiguration().locale.getLanguage());
            postParams.put("ts", System.currentTimeMillis());
            postParams.put("is_ex", AppInfo.isExperimental(context));
            if (RequestConfig.isNewCacheRequest(context)) {
                postParams.put("new_cache_request", 1);
            }
            // ip and the network fields are added only while a connection exists.
            if (NetworkUtils.isConnected(context)) {
                postParams.put("ip", CloudConfigStore.getIp());
                ExtraParams.addNetworkParams(context, postParams);
            }

            ExtraParams.addExtraParams(context, postParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postParams;
    }


    /**
     * Each early exit reports one stats code with the elapsed ms from elapsedRealtime. For a
     * success, stats are left to ConfigManager, which reads the duration field added below.
     */
    @Override
    public JSONObject request(Context context, String portal) throws Exception{
        final long startTime = SystemClock.elapsedRealtime();
        final String host = ApiUrls.getConfigUrl();
        final String appId = AppInfo.getAppId(context);

        Map<String, String> requestParams = createBody(context);
        if (requestParams == null) {
            Logger.d("ConfigRequest4SDK", appId + "#request createCloudReqBody failed");
            AdCommonStats.collectPullResult(context, RESULT_FAILED_ENCODE_PARAMS, portal, SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        HttpResponse httpResponse = postConfigRequest(host, requestParams);

        Logger.d("ConfigRequest4SDK", appId + "#getConfigsFromCloud host = " + host);
        Logger.i("ConfigRequest4SDK", appId + "#getConfigsFromCloud response = " + httpResponse);

        if (httpResponse == null) {
            Logger.d("ConfigRequest4SDK", "#request getUrlResponse failed");
            AdCommonStats.collectPullResult(context, RESULT_FAILED_CONNECT_ERR, portal, SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        long duration = SystemClock.elapsedRealtime() - startTime;
        // A non-200 status reports RESULT_FAILED_RESPONSE_CODE with the status appended, so 503
        // gives that prefix followed by 503, and returns null without reporting the host.
        if (httpResponse.getStatusCode() != 200) {
            Logger.d("ConfigRequest4SDK", appId + "#getConfigsFromCloud Get configs failed and status code = " + httpResponse.getStatusCode());
            AdCommonStats.collectPullResult(context, RESULT_FAILED_RESPONSE_CODE + httpResponse.getStatusCode(), portal, duration);
            return null;
        }

        String response = TextUtils.isEmpty(TEST_JSON)? httpResponse.getBody() : TEST_JSON;
        if (!TextUtils.isEmpty(TEST_JSON)) {
            Logger.i("ConfigRequest4SDK", appId + "#getConfigsFromCloud from local.");
        }

        // The empty body is thrown with the bad-response message, which is what makes
        // ConfigManager schedule its forced BAD_RESP sync.
        if (TextUtils.isEmpty(response)) {
            Logger.d("ConfigRequest4SDK", appId + "#getConfigsFromCloud The json is empty.");
            HostMonitor.reportFailure(host);
            AdCommonStats.collectPullResult(context, RESULT_FAILED_JSON_EMPTY, portal, duration);
            throw new Exception(RESULT_FAILED_BAD_RESPONSE);
        }

        JSONObject json;
        try {
            json = new JSONObject(response);
            // The exception thrown here passes through the catch below, which logs it, adds a
            // parse-failure stat and rethrows it unchanged, so ConfigManager still sees the
            // bad-response message.
            if (!json.has("ret_code")) {
                HostMonitor.reportFailure(host);
                AdCommonStats.collectPullResult(context, RESULT_FAILED_BAD_RESPONSE, portal, duration);
                throw new Exception(RESULT_FAILED_BAD_RESPONSE);
            }
            int resultCode = json.optInt("ret_code");
            duration = SystemClock.elapsedRealtime() - startTime;
            Logger.d("ConfigRequest4SDK", appId + "#getConfigsFromCloud Get configs success and result = " + resultCode);
            // duration is placed in the JSON so ConfigManager can report it with the success stat.
            if (resultCode == successCode) {
                json.put("duration", duration);
                return json;
            } else if (resultCode == notModifiedCode) {
                AdCommonStats.collectPullResult(context, RESULT_SUCCEED_RESPONSE_CODE_LASTED, portal, duration);
                ConfigStore.putString(context, ConfigManager.CACHE_DATA_TIME, "" + System.currentTimeMillis());
            } else {
                // rateLimitCode maps to the close result and every other code to the error result;
                // both return null.
                String code = resultCode == rateLimitCode ? RESULT_SUCCEED_RESPONSE_CODE_CLOSE : RESULT_SUCCEED_RESPONSE_CODE_ERR;
                AdCommonStats.collectPullResult(context, code, portal, duration);
            }

            return null;
        } catch (Exception e) {
            Logger.d("ConfigRequest4SDK", "Exception = " + e);
            AdCommonStats.collectPullResult(context, RESULT_FAILED_JSON_PARSE, portal, duration);
            throw e;
        }
    }


    /**
     * Returns null only when encoding yields empty text. Other exceptions are logged and the
     * object built so far is still sent; if buildRequestJson itself throws, that is "{}".
     */
    protected Map<String, String> createCloudReqBody(Context context, String appId) {
        Map<String, String> postParams = new HashMap<>();
        JSONObject postParamObj = new JSONObject();

        try {
            postParamObj = buildRequestJson(context, appId);
            // debug is 1 when connected and 0 otherwise. Only with 0 is the JSON text encoded and
            // replaced by an object holding it under s, so the sent value becomes {"s": encoded}
            // instead of the plain fields.
            int debug = NetworkUtils.isConnected(ContextHolder.getContext()) ? 1 : 0;
            postParamObj.put("debug", debug);
            Logger.d("ConfigRequest4SDK", "createCloudReqBody postParams = " + postParamObj.toString());
            if (debug == 0) {
                String encodedParams = ParamEncoder.encode(postParamObj.toString());
                if (TextUtils.isEmpty(encodedParams)) {
                    return null;
                }
                JSONObject encodedObj = new JSONObject();
                encodedObj.put("s", encodedParams);
                postParamObj = encodedObj;
            }
        } catch (Exception e) {
            Logger.d("ConfigRequest4SDK", "error = " + e);
        }

        postParams.put("params", postParamObj.toString());
        Logger.d("ConfigRequest4SDK", "createCloudReqBody encoded postParams = " + postParams.toString());

        return postParams;
    }

}
