package san.action;

import android.content.Context;
import android.text.TextUtils;

import san.ad.AdData;
import san.log.Logger;
import san.util.AppStarter;
import san.util.ContextHolder;
import san.util.UrlUtils;

/**
 * Opens an ad's link outside the app: a store link in the store, any other in the default browser
 * (no chooser).
 */
public class AdLinkOpener {

    /**
     * The ad's landing page.
     */
    public static String getFallbackUrl(AdData adData) {
        return adData == null ? null : adData.getLandingPage();
    }

    /**
     * Opens the url, or the fallback url when the url is empty or does not open; false when
     * neither opens.
     */
    public static boolean openUrl(String url, AdData adData, String fallbackUrl) {
        return open(url, adData) || !TextUtils.equals(url, fallbackUrl) && open(fallbackUrl, adData);
    }

    private static boolean open(String url, AdData adData) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context context = ContextHolder.getContext();
        try {
            if (UrlUtils.isMarketUrl(url)) {
                String packageName = adData != null && adData.getAppInfo() != null ? adData.getAppInfo().getPackageName() : "";
                AppStarter.startAppMarket(context, url, packageName, adData != null ? adData.getAdId() : "");
            } else {
                AppStarter.startBrowser(context, url, true);
            }
            return true;
        } catch (Exception e) {
            Logger.d("Mads.AdLinkOpener", "open failed " + url + ": " + e);
            return false;
        }
    }
}
