package san.util;

import android.content.Context;

/**
 * Versions of installed packages.
 */
public class AppVersions {

    /**
     * The version name of pkg, "" when it is not installed or has none.
     */
    public static String getVersion(Context context, String pkg) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
