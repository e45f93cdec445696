package san.common;

import san.ad.AdData;

/**
 * Whether a held ad may still be shown.
 */
public class AdFilters {

    public static boolean isAvailable(AdData adData) {
        long expireTime = adData.getExpireTime();
        return expireTime <= 0 || System.currentTimeMillis() < expireTime;
    }
}
