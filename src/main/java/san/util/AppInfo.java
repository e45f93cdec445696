package san.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import san.market.IcInfo;

/**
 * The host app as the config request describes it.
 */
public class AppInfo {

    public static String getPackageName() {
        return ContextHolder.getContext().getPackageName();
    }

    /**
     * The application id, which on Android is the package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * The version code, 0 when unknown.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The store the app was installed from, "" when it was installed another way.
     */
    public static String getChannel() {
        return IcInfo.getMarketDetail();
    }

    /**
     * True when the SDK talks to its test servers.
     */
    public static boolean isExperimental(Context context) {
        return ServerMode.isTestServers(context);
    }
}
