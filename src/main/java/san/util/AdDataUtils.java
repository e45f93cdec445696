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

    public static AdItem asNetworkId(AdData adDataSet) {
        AdItem adMopubItem = null;
        try {
            // A failed cast is logged and gives null.
            adMopubItem = (AdItem) adDataSet.getAdObject();
        } catch (Exception e) {
            Logger.error("AdDataUtils", e.getMessage());
        }
        return adMopubItem;
    }

    public static boolean isAdSizeOneOrFive(AdData adDataSet) {
        int status = adDataSet.getAdSize();
        return status == 1 || status == 5;
    }

    public static void processAdData(AdData adDataSet) {
        ProductInfo keyInfo = adDataSet.getProductInfo();
        // The market-jump step runs first. For type 7, the product step below then reads the
        // action URL this step may have set.
        if (adDataSet.getActionType() == 7) {
            if (AdConfig.isMarketJumpEnabled()) {
                adDataSet.setClickType(1);
                if (keyInfo != null) {
                    String adUrlValue = "https://play.google.com/store/apps/details?id=" + keyInfo.getPackageName();
                    String packageName2 = adDataSet.getAppPackageName();
                    String actUrl = adDataSet.getActionUrl();
                    adDataSet.setLandingUrl(!TextUtils.isEmpty(packageName2) ? adUrlValue : packageName2);
                    adDataSet.setActionUrl(TextUtils.isEmpty(actUrl) ? actUrl : adUrlValue);
                    adDataSet.setClickFlag(0);
                }
            }
        }
        if(AdConfig.isProductParseEnabled()){
            if (keyInfo == null) {
                // Without product info there is nothing to parse, so the method ends here.
                return;
            }
            try {
                if (adDataSet.getActionType() == 7) {
                    String actUrl = adDataSet.getActionUrl();
                    String packageName = keyInfo.getTargetUrl();
                    if (!TextUtils.isEmpty(actUrl) && UrlUtils.isValidUrl(actUrl) && !TextUtils.isEmpty(packageName)) {
                        // The original URL is saved under the target key before being swapped for
                        // that key. If saving throws, the URL stays unchanged.
                        ProductUrlStore.save(packageName, actUrl);
                        adDataSet.setActionUrl(packageName);
                    }
                } else if (adDataSet.getActionType() == 3 || adDataSet.getActionType() == 2) {
                    String url = keyInfo.getProductUrl();
                    String packageName = keyInfo.getTargetUrl();
                    if (!TextUtils.isEmpty(url) && UrlUtils.isValidUrl(url) && !TextUtils.isEmpty(packageName)) {
                        ProductUrlStore.save(packageName, url);
                        keyInfo.setProductUrl(packageName);
                    }
                }
            } catch (Exception e) {
                Logger.error("AdDataUtils", "#parseProductData" + e.getMessage()); //$NON-NLS-1$
            }
        }

    }
}
