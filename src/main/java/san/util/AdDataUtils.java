/*
 * Helpers that inspect and rewrite an AdData. processAdData runs two stages on the same object,
 * each gated by an AdConfig flag. First, for action type 7 with market jumps enabled, it sets
 * click type 1 and rewrites URLs around a Play Store details link. Then, with product parsing
 * enabled, it swaps the action or product URL for the product's target URL after saving the pair
 * in ProductUrlStore.
 */
package san.util;

import android.text.TextUtils;

import san.ad.AdData;
import san.ad.ProductInfo;
import san.config.AdConfig;
import san.log.Logger;
import san.model.AdItem;

public class AdDataUtils {

    public static boolean isAdSizeOne(AdData adDataSet) {
        int status = adDataSet.getAdSize();
        return status == 1;
    }

    /**
     * Returns null when getAdObject throws or the object is not an AdItem (the ClassCastException
     * is caught and logged), so callers must null-check.
     */
    public static AdItem getAdItem(AdData adDataSet) {
        AdItem adItem = null;
        try {
            adItem = (AdItem) adDataSet.getAdObject();
        } catch (Exception e) {
            Logger.error("AdDataUtils", e.getMessage());
        }
        return adItem;
    }

    public static boolean isAdSizeOneOrFive(AdData adDataSet) {
        int status = adDataSet.getAdSize();
        return status == 1 || status == 5;
    }

    public static void processAdData(AdData adDataSet) {
        ProductInfo keyInfo = adDataSet.getProductInfo();
        if (adDataSet.getActionType() == 7) {
            if (AdConfig.isMarketJumpEnabled()) {
                adDataSet.setClickType(1);
                if (keyInfo != null) {
                    // The Play Store link is built from the product info's package name, not from
                    // the ad's own app package name.
                    String marketUrl = "https://play.google.com/store/apps/details?id=" + keyInfo.getPackageName();
                    String appPackageName = adDataSet.getAppPackageName();
                    String actUrl = adDataSet.getActionUrl();
                    adDataSet.setLandingUrl(!TextUtils.isEmpty(appPackageName) ? marketUrl : appPackageName);
                    adDataSet.setActionUrl(TextUtils.isEmpty(actUrl) ? actUrl : marketUrl);
                    adDataSet.setClickFlag(0);
                }
            }
        }
        if(AdConfig.isProductParseEnabled()){
            // Without product info the whole second stage is skipped, even though the first stage
            // may already have changed the click type.
            if (keyInfo == null) {
                return;
            }
            try {
                if (adDataSet.getActionType() == 7) {
                    String actUrl = adDataSet.getActionUrl();
                    String targetUrl = keyInfo.getTargetUrl();
                    // A rewrite needs three things: a non-empty action URL that passes
                    // UrlUtils.isValidUrl, and a non-empty target URL. The pair is saved before
                    // the swap, so the old URL stays reachable through targetUrl.
                    if (!TextUtils.isEmpty(actUrl) && UrlUtils.isValidUrl(actUrl) && !TextUtils.isEmpty(targetUrl)) {
                        ProductUrlStore.save(targetUrl, actUrl);
                        adDataSet.setActionUrl(targetUrl);
                    }
                } else if (adDataSet.getActionType() == 3 || adDataSet.getActionType() == 2) {
                    String url = keyInfo.getProductUrl();
                    String targetUrl = keyInfo.getTargetUrl();
                    if (!TextUtils.isEmpty(url) && UrlUtils.isValidUrl(url) && !TextUtils.isEmpty(targetUrl)) {
                        ProductUrlStore.save(targetUrl, url);
                        keyInfo.setProductUrl(targetUrl);
                    }
                }
            } catch (Exception e) {
                Logger.error("AdDataUtils", "#parseProductData" + e.getMessage()); //$NON-NLS-1$
            }
        }

    }
}
