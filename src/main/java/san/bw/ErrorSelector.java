/*
 * Picks one VideoInfo.AdError from a list by the leading number of its code string, and fills
 * macro templates for placement ids from an AdError. Both pick methods skip null entries, empty
 * codes and "AUTO", and they share getErrorCode to read the number before the first "p". The
 * getErrorMessage overloads pass each placement id to MacroUtils.fillMacros with the error's
 * loader class name and ad format. Only the list overload also replaces "__VIEWID__".
 */
package san.bw;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import san.ca.AdError;
import san.ca.VideoInfo;
import san.o.MacroUtils;

public class ErrorSelector {

    // Leading number of a code such as "720p/..."; "AUTO" counts as 0.
    private static int getErrorCode(String errorCode) {
        if ("AUTO".equals(errorCode)) {
            return 0;
        }
        // For "720p/30" the split gives "720". Unlike parseSuffixCode, a code with no numeric
        // prefix throws NumberFormatException to the caller.
        return Integer.parseInt(errorCode.split("p")[0]);
    }

    // Last "/"-separated number after the "p" of a code; 0 when it cannot be parsed.
    public static int parseSuffixCode(String errorCode) {
        if ("AUTO".equals(errorCode)) {
            return 0;
        }
        try {
            String[] split = errorCode.split("p");

            // For "1080p/60" this gives ["", "60"], so 60 is returned. A code with no "p" has no
            // split[1], and the catch turns that into 0.
            String[] split1 = split[1].split("/");
            return Integer.parseInt(split1[split1.length - 1]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the entry with the largest leading number, or null when no entry qualifies. Because
     * of ">=", a later entry wins a tie, and a code of 0 can still be chosen.
     */
    public static VideoInfo.AdError pickHighest(List<VideoInfo.AdError> errors) {
        VideoInfo.AdError targetError = null;
        if (errors != null && errors.size() > 0) {
            int highestCode = 0;
            for (VideoInfo.AdError error : errors) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.getErrorCode())) {
                        if (!error.getErrorCode().equals("AUTO")) {
                            int currCode = getErrorCode(error.getErrorCode());
                            if (currCode >= highestCode) {
                                targetError = error;
                                highestCode = currCode;
                            }
                        }
                    }
                }
            }
        }

        return targetError;
    }

    /**
     * Mirror of pickHighest, starting from Integer.MAX_VALUE. For "480p", "720p", "480p/2" the
     * "<=" makes the last "480p/2" the result.
     */
    public static VideoInfo.AdError pickLowest(List<VideoInfo.AdError> errors) {
        VideoInfo.AdError targetError = null;
        if (errors != null && errors.size() > 0) {
            int lowestCode = Integer.MAX_VALUE;
            for (VideoInfo.AdError error : errors) {
                if (error != null) {
                    if (!TextUtils.isEmpty(error.getErrorCode())) {
                        if (!error.getErrorCode().equals("AUTO")) {
                            int currCode = getErrorCode(error.getErrorCode());
                            if (currCode <= lowestCode) {
                                targetError = error;
                                lowestCode = currCode;
                            }
                        }
                    }
                }
            }
        }
        return targetError;
    }

    /**
     * The error is dereferenced without a null check, so it must be non-null here.
     */
    public static String getErrorMessage(String placementId, AdError error) {
        return MacroUtils.fillMacros(placementId, error.getLoaderClassName(), error.getAdFormat());
    }

    public static List<String> getErrorMessage(List<String> placementIds, AdError error) {
        // In these cases the given list itself comes back, not a new one, so null stays null.
        if (error == null || placementIds == null || placementIds.isEmpty()) {
            return placementIds;
        }
        // Otherwise a new list is built in input order, with one filled string per placement id.
        List<String> urls = new ArrayList<>();
        for (String placementId : placementIds) {
            String originUrl = MacroUtils.fillMacros(placementId, error.getLoaderClassName(), error.getAdFormat());
            // The view id is substituted only after fillMacros has run on the placement id.
            String finalUrl = MacroUtils.replaceMacro(originUrl, "__VIEWID__", error.getViewId());
            urls.add(finalUrl);
        }
        return urls;
    }
}
