package san.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about an installed package.
 */
public class PackageUtils {

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The package of the store that installed packageName, or null when it was installed another
     * way.
     */
    public static String getInstallerPackageName(Context context, String packageName) {
        return context.getPackageManager().getInstallerPackageName(packageName);
    }
}
