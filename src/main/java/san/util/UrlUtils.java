package san.util;

import android.text.TextUtils;

/**
 * Forms of the URLs that ads carry.
 */
public class UrlUtils {

    /**
     * Trims the URL and encodes its spaces, so one source always has one form.
     */
    public static String normalizeUrl(String url) {
        return TextUtils.isEmpty(url) ? url : url.trim().replace(" ", "%20");
    }

    /**
     * A store link: the market scheme or the store's web page.
     */
    public static boolean isMarketUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("market://")
                || url.contains("play.google.com/store/apps"));
    }
}
