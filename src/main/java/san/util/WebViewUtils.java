package san.util;

import android.content.Context;
import android.webkit.WebSettings;

import san.settings.SettingsStore;

/**
 * What the SDK keeps from its web views.
 */
public class WebViewUtils {

    /**
     * Once a web view exists, its default user agent is kept for the ad request's User-Agent
     * header.
     */
    public static void onWebViewCreated(Context context) {
        SettingsStore.setWebSettingsUa(WebSettings.getDefaultUserAgent(context));
    }
}
