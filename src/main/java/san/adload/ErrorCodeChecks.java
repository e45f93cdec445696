/*
 * Static predicates that classify an AdData by the numeric action type of its AdAction. The per-ad
 * checks return false for a null ad and delegate to per-action checks. Those return false for a
 * null action and compare the type against fixed sets of values.
 */
package san.adload;

import android.text.TextUtils;

public class ErrorCodeChecks {
    public static boolean isOffline (AdData adData) {
        return adData != null && isFatalCode(adData.getAction());
    }

    public static boolean isCachedAd (AdData adData) {
        // Also requires non-null action data; the set of action types is the one isRetryableCode
        // uses.
        return adData != null && adData.getActionData() != null && isRetryableCode(adData.getAction());
    }

    public static boolean isFatalCode (AdAction isCode) {
        if (isCode == null) return false;
        int errorCode = isCode.getActionType();
        return errorCode == 5 || errorCode == 10;
    }

    public static boolean hasErrorMessage (AdData adData) {
        // Type 7 also belongs to isRetryableCode's set, so such an ad can pass both checks. This
        // one also needs a non-empty action param.
        return adData != null && adData.getAction() != null && adData.getAction().getActionType() == 7 &&
                !TextUtils.isEmpty(adData.getActionParam());
    }

    public static boolean isRetryableCode (AdAction isCode) {
        if (isCode == null) return false;
        int errorCode = isCode.getActionType();
        return errorCode == 4 || errorCode == 12 || errorCode == 7 || errorCode == 17 || errorCode == 22 ||
                errorCode == 26 || errorCode == 27 || errorCode == 28;
    }

    public static boolean isBanner (AdData adData) {
        return adData != null && isBannerCode(adData.getAction());
    }

    public static boolean isPreloadCode (AdAction isCode) {
        if (isCode == null) return false;
        int errorCode = isCode.getActionType();
        return errorCode == 1 || errorCode == 15;
    }

    public static boolean isPreload (AdData adData) {
        return adData != null && isPreloadCode(adData.getAction());
    }

    public static boolean isBannerCode (AdAction isCode) {
        if (isCode == null) return false;
        int errorCode = isCode.getActionType();
        return errorCode == 3;
    }
}
