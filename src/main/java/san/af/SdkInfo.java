/*
 * Resolves service endpoint URLs from a JSON object stored under the "san_urls" preference,
 * falling back to a built-in default for each key. getAdsUrl and getProtectUrl pass straight
 * through getConfig, while getPingUrl also chooses the scheme from the client version and a stored
 * HTTPS flag.
 */
package san.af;

import android.text.TextUtils;

import org.json.JSONObject;

import san.util.ContextHolder;
import san.settings.PrefsHelper;

public class SdkInfo {

    public static String getAdsUrl() {
        return getConfig("mads_web_host", "http://api.alpha-host.example/ads");
    }

    public static String getProtectUrl() {
        return getConfig("protect_host", "http://protect.beta-host.example/client/ci?sec=2");
    }

    public static String getPingUrl(byte clientVer) {
        String url = "http://ping.gamma-host.example/ping/beyla?version=3";
        try {
            String fullUrl = getConfig("adcs_domain", "ping.gamma-host.example/ping/beyla?version=3");
            url = "https://" + fullUrl;
            String httpURL = "http://" + fullUrl;
            // Versions below 3 keep the https form; from 3 up, https is used only when
            // san_stats_use_https is true, so version 3 with the flag unset gets the http form.
            if (clientVer >= 3)
                url = new PrefsHelper(ContextHolder.getContext())
                        .getBoolean("san_stats_use_https", false) ? url : httpURL;
        } catch (Exception e) {
        }
        return url;
    }

    public static String getConfig(String key, String defValue) {
        String config = new PrefsHelper(ContextHolder.getContext()).getString("san_urls");
        if (TextUtils.isEmpty(config)) {
            return defValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            // optString yields defValue when the key is absent; a stored string that is not valid
            // JSON lands in the catch and also yields defValue.
            return jsonObject.optString(key, defValue);
        } catch (Exception e) {
        }
        return defValue;
    }

}
