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
        int type = getNetworkType(context);
        boolean wifi = type == ConnectivityManager.TYPE_WIFI;
        return new Pair<>(type != -1 && !wifi, wifi);
    }

    /**
     * The ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE...) of the connected network, or -1
     * when offline or unknown.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The subtype (TelephonyManager.NETWORK_TYPE_LTE...) of a connected mobile network, or -1001
     * when the connection is not a mobile one.
     */
    public static int getMobileNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                    ? info.getSubtype() : -1001;
        } catch (Exception e) {
            return -1001;
        }
    }

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != -1;
    }
}
