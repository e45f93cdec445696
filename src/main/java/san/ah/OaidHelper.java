/*
 * Supplies the device OAID, kept in a volatile field and persisted through SettingsStore. getOaid
 * reads the persisted value first, and when it is empty and the SDK reports support, it requests
 * one under a class lock. A non-empty result from the callback is written to both the field and
 * the store. init starts a request up front.
 */
package san.ah;

import android.content.Context;
import android.text.TextUtils;

import san.ae.OaidSdkHelper;
import san.config.AdConfig;
import san.log.Logger;
import san.settings.SettingsStore;

public class OaidHelper {
    private static volatile String oaid;

    private static String readCachedOaid() {
        String cached = oaid;
        return cached == null ? "" : cached;
    }

    public static String getOaid(Context context) {
        if (!AdConfig.isOaidEnabled()) {
            return "";
        }
        oaid = SettingsStore.getOaid();
        if (TextUtils.isEmpty(oaid) && isSupported(context)) {
            synchronized (OaidHelper.class) {
                // Re-reads the field inside the lock, so a value already written by a callback is
                // used instead of starting another request.
                oaid = readCachedOaid();
                if (TextUtils.isEmpty(oaid)) {
                    requestOaid(context);
                }
            }
        }
        if (oaid == null) {
            oaid = "";
        }
        return oaid;
    }

    private static void requestOaid(Context context) {
        OaidSdkHelper mdidSdkHelper = new OaidSdkHelper(context);
        mdidSdkHelper.fetchOaid(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                Logger.d("OAIDHelper", "onSuccess oaid:" + oaid);
                // An empty identifier counts as a failure, so it is neither cached nor persisted.
                if (TextUtils.isEmpty(oaid)) {
                    onError(new OaidException("OAID is empty"));
                    return;
                }
                OaidHelper.oaid = oaid;
                SettingsStore.setOaid(oaid);
            }

            @Override
            public void onError(Exception error) {
                Logger.d("OAIDHelper", "onError oaid:");
            }
        });
    }


    private static boolean isSupported(Context context) {
        OaidSdkHelper mdidSdkHelper = new OaidSdkHelper(context);
        return mdidSdkHelper.isSupported();
    }

    public static void init(Context context) {
        if (context == null)
            return;
        requestOaid(context);
    }
}
