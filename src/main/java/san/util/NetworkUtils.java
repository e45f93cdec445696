package san.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

/**
 * The device's network connection.
 */
public class NetworkUtils {

    /**
     * (mobile connected, wifi connected); both false when offline or unknown.
     */
    public static Pair<Boolean, Boolean> getNetworkState(Context context) {
        boolean mobile = false;
        boolean wifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                mobile = !wifi;
            }
        } catch (Exception e) {
            // unknown reads as offline
        }
        return new Pair<>(mobile, wifi);
    }
}
