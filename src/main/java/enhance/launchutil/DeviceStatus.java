/*
 * Reads device and permission state through the context stored in ActivityHolder, so
 * ActivityHolder.init must have run before any of these checks is called.
 */
package enhance.launchutil;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceStatus {

    public static boolean canDrawOverlays() {
        // Below API 23 there is no runtime overlay permission, so the check short-circuits to true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(ActivityHolder.getAppContext());
    }

    public static boolean isGooglePlayInstalled() {
        // getApplicationInfo throws when the package is absent. Any Throwable, including one
        // raised by a missing context, yields false.
        try {
            ActivityHolder.getAppContext().getPackageManager().getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isKeyguardLocked() {

        KeyguardManager keyguardManager = (KeyguardManager) ActivityHolder.getAppContext()
                .getSystemService(Context.KEYGUARD_SERVICE);

        // A missing keyguard service counts as not locked.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isNotificationListenerEnabled() {

        // The setting holds colon-separated flattened component names, such as
        // "pkg/.Listener:other/.Service".
        String flat = Settings.Secure.getString(ActivityHolder.getAppContext().getContentResolver(), "enabled_notification_listeners");

        if (!TextUtils.isEmpty(flat)) {

            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {

                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Matches on the package alone, so any listener component of this app counts
                    // as enabled.
                    if (TextUtils.equals(ActivityHolder.getAppContext().getPackageName(), cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        // Also reached when the setting is null or empty.
        return false;
    }
}
