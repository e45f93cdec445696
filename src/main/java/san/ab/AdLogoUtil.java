/*
 * Shows or hides an ad's logo view: it is visible only when the stored ad_logo_enable preference,
 * which defaults to true, and the ad's own logo flag are both true.
 */
package san.ab;

import android.view.View;

import san.ad.AdData;
import san.settings.PrefsHelper;
import san.util.ContextHolder;

public class AdLogoUtil {
    private static boolean isLogoEnabled(AdData adData) {

        if (new PrefsHelper(ContextHolder.getContext()).getBoolean("ad_logo_enable", true)
                && adData.isLogoVisible()) {
            return true;
        } else {
            return false;
        }
    }

    public static void setLogoVisibility(AdData adData, View logoView) {
        // A null view is ignored, so layouts without a logo can be passed.
        if (logoView == null) {
            return;
        }
        logoView.setVisibility(isLogoEnabled(adData) ? View.VISIBLE : View.GONE);
    }

}
