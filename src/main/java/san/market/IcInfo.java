/*
 * Sorts the host app's install source by the installer package name that PackageUtils reports for
 * the app's own package: the Play Store package, any other non-empty installer, or an empty or
 * null one. Each check reads the installer again, so the three answers come from separate lookups.
 */
package san.market;

import android.content.Context;
import android.text.TextUtils;

import san.util.ContextHolder;
import san.util.PackageUtils;

/**
 * Where the host app was installed from: Google Play, another store, or neither.
 */
public class IcInfo {

    private static String installer() {
        Context context = ContextHolder.getContext();
        return PackageUtils.getInstallerPackageName(context, context.getPackageName());
    }

    public static boolean getGpIc() {
        return TextUtils.equals(installer(), "com.android.vending");
    }

    public static boolean getMarketIc() {
        String installer = installer();
        // An installer counts as another store only when it is neither empty nor the Play Store. A
        // null installer gives false here and true from getOtherIc.
        return !TextUtils.isEmpty(installer) && !TextUtils.equals(installer, "com.android.vending");
    }

    public static boolean getOtherIc() {
        return TextUtils.isEmpty(installer());
    }

    /**
     * The installing store's package, "" when none.
     */
    public static String getMarketDetail() {
        String installer = installer();
        // A null installer becomes "", so callers get a string and never null.
        return installer == null ? "" : installer;
    }
}
