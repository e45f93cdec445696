/*
 * Classifies an ad into one of three XzType values from its ad type, statsAdId, gpClickData and
 * spot type; isXzCenter is a shortcut that tests only for XZ_CENTER. A reward click or the
 * SdkSettings flag skips the cloud config and decides on gpClickData alone. Otherwise a
 * CloudConfig boolean must be on for XZ_CENTER, and the branch order decides which type wins.
 */
package san.xz;

import android.text.TextUtils;

import san.config.CloudConfig;
import san.core.SdkSettings;
import san.env.EnvState;
import san.log.Logger;

/**
 * This class is used for check if is XZ event
 */
public class XzUtils {

    public static boolean isXzCenter(String statsAdId, String gpClickData) {
        // Passes adType 0 and a null spot type, so neither adType branch can fire and the "c_d"
        // config key is used.
        switch (getXzType(0, statsAdId, gpClickData, null)) {
            case XZ_CENTER:
                return true;
        }
        return false;
    }

    public static boolean isValidSpotType(String spotType) {
        // Any non-empty spot type other than "ad" counts as valid, which selects the "rwd_c_d" key
        // below.
        return !TextUtils.isEmpty(spotType) && !"ad".equals(spotType);
    }

    public enum XzType {
        XZ_CENTER, XZ_GP, OTHER
    }

    public static XzType getXzType(int adType, String statsAdId,
            String gpClickData, String spotType) {
        return getXzType(adType, statsAdId, gpClickData, spotType, false);
    }

    public static XzType getXzType(int adType, String statsAdId,
            String gpClickData, String spotType, boolean isRewardAdClick) {
        // In this branch the config is never consulted: non-empty gpClickData gives XZ_GP, and
        // anything else gives OTHER.
        if (isRewardAdClick || SdkSettings.getFlag(false)) {
            if (!TextUtils.isEmpty(gpClickData)) {
                return XzType.XZ_GP;
            }
            return XzType.OTHER;
        }
        // When the key is absent, the default is true unless EnvState reports a limited
        // environment.
        boolean openCDNxz = CloudConfig.getBoolean(
                isValidSpotType(spotType) ? "rwd_c_d" : "c_d",
                !EnvState.isLimited());
        if (Logger.isDebugEnabled()) {
            Logger.debug("XzUtils",
                    "#getXzType openCdnXz = " + openCDNxz);
        }
        // Branch order matters. With statsAdId and gpClickData both set and the switch on, adType
        // 1 returns XZ_GP, while adType 0 reaches the third branch and returns XZ_CENTER.
        if (adType == 7 && !TextUtils.isEmpty(statsAdId)
                && openCDNxz) {
            return XzType.XZ_CENTER;
        } else if (adType == 1 && !TextUtils.isEmpty(gpClickData)) {
            return XzType.XZ_GP;
        } else if (!TextUtils.isEmpty(statsAdId) && openCDNxz) {
            return XzType.XZ_CENTER;
        } else if (!TextUtils.isEmpty(gpClickData)) {
            return XzType.XZ_GP;
        }
        return XzType.OTHER;
    }

}
