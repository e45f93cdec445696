package san.ad;

import android.text.TextUtils;

/**
 * Tests on an ad's content.
 */
public class AdDataUtils {

    /**
     * A creative drawn from a JS tag runs in a WebView, and its clicks arrive as URLs.
     */
    public static boolean usesWebAction(AdData adData) {
        return adData != null && adData.getCreative() != null
                && !TextUtils.isEmpty(adData.getCreative().getJsTag());
    }

    /**
     * A native ad is drawn by the app from its creative's parts: an ad without a creative, or
     * with only a JS tag, cannot be.
     */
    public static boolean isUnsupportedType(AdData adData) {
        return adData == null || adData.getCreative() == null || usesWebAction(adData);
    }

    public static boolean hasVideo(CreativeData creative) {
        return creative != null && !TextUtils.isEmpty(creative.getVideoUrl());
    }
}
