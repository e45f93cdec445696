/*
 * Decides whether the app may use shared storage, choosing the check by API level: all-files
 * access from API 30 up, otherwise a granted write permission or, from API 19, a granted read
 * permission.
 */
package san.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * <p>
 * 存储权限判断
 * </p>
 */
public class PermissionUtils {
    /**
     * 获取应用读写 SD 卡权限
     * Android 6.0 之前（不包括6.0）   读写 SD 卡，不需要特殊的权限。
     * Android 11.0 及以上  检查是否是外部存储管理器。
     */
    public static boolean hasStoragePermission(Context context) {
        int platform = Build.VERSION.SDK_INT;
        // API 30 is Android 11; from there the runtime storage permissions are never consulted.
        if (platform >= 30) {
            // Android 11.0,检查是否是外存管理器，
            return Environment.isExternalStorageManager();
        } else {
            return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    platform >= 19 && checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 验证某个权限是否已经被授予
     */
    public static boolean checkPermission(Context context, String permissionName) {
        // Below API 23 permissions are granted at install time, so this is always true there; on
        // newer levels a null context gives false.
        return isBelowMarshmallow() || (context != null && context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
