/*
 * Finds the name of the running process and tests whether it is the process the app should work
 * in. On API 28 and newer it calls the static Application.getProcessName reflectively. On older
 * releases it walks from the Application object through mLoadedApk and mActivityThread to that
 * thread's getProcessName. isCurrentProcess compares the name with one read once from app
 * metadata, or with the package name when none is configured. Reflection failures yield null
 * rather than exceptions.
 */
package san.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import san.ab.MetaDataUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProcessNameUtils {

    /**
     * Only the pre-P path fills this cache, so on API 28 and newer every call reflects again.
     */
    private static String cachedProcessName;

    /**
     * Stays null until the first isCurrentProcess call, and is looked up again on later calls
     * while the metadata lookup keeps returning null.
     */
    private static String configuredProcessName;

    /**
     * Get process name through Application.getProcessName().
     *
     * @return the process name, or null on failure.
     */
    private static String reflectProcessName() {
        try {
            Method method = Application.class.getMethod("getProcessName");
            return (String) method.invoke(null);
        } catch (Exception e) {

        }
        return null;
    }

    private static String reflectProcessNameFromApplication(Application application) {
        try {
            Field mLoadedApkField = application.getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);

            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            Method method = mActivityThread.getClass().getDeclaredMethod("getProcessName");
            return (String) method.invoke(mActivityThread);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Get process name reflectively
     *
     * @param context
     * @return the process name, or null if it can't be read
     */
    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return reflectProcessName();
        } else {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                cachedProcessName = reflectProcessNameFromApplication((Application) applicationContext);
                return cachedProcessName;
            } else {
                return null;
            }
        }
    }

    public static boolean isCurrentProcess(Context context) {
        if (context == null) {
            return false;
        }

        // read the configured process name once
        if (configuredProcessName == null) {
            configuredProcessName = MetaDataUtils.getMetaData(context, "com.brivatix.process");
        }

        String curProcessName = getProcessName(context);
        String packageName = context.getPackageName();
        // A non-empty configured name takes priority, so only the process with exactly that name
        // matches. Without one, the main process, which carries the package name, matches.
        if (!TextUtils.isEmpty(configuredProcessName)) {
            return TextUtils.equals(configuredProcessName, curProcessName);
        }
        return TextUtils.equals(packageName, curProcessName);
    }
}
