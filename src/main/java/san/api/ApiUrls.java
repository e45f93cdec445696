/*
 * Resolves the endpoints for ad and config requests: a URL stored under a config key takes
 * precedence, and otherwise a built-in URL is chosen by whether the current context is in
 * test-server mode.
 */
package san.api;

import android.content.Context;
import android.text.TextUtils;

import san.af.SdkInfo;
import san.util.ContextHolder;
import san.util.ServerMode;

public class ApiUrls extends SdkInfo {

    private static boolean isTestServer(Context context) {
        return ServerMode.isTestServers(context);
    }

    public static String getAdUrl() {
        boolean isTestServer = isTestServer(ContextHolder.getContext());
        // Sales mode is checked before the ad_request key, so in that mode the force_ad_request
        // value or its default is returned even when ad_request is set.
        if (ServerMode.isSalesMode(ContextHolder.getContext())) {
            // 强制请求的逻辑
            return getConfig("force_ad_request", isTestServer ? "https://api-test.service.example/san/force_get_ad" : "https://api.service.example/san/force_get_ad?version=3");
        }
        String url = getConfig("ad_request", "");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return isTestServer?"https://api-test.service.example/san/get_ads":"https://api.service.example/san/get_ads?version=3";
    }

    public static String getConfigUrl() {
        String url = getConfig("config", "");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        boolean test = isTestServer(ContextHolder.getContext());
        return test ? "https://api-test.service.example/san/config" : "https://api.service.example/san/config?version=3";
    }
}
