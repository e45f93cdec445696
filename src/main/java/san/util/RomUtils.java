/*
 * Reads Android system properties by running the getprop command and uses them to report MIUI
 * version details, caching the MIUI check after its first run.
 */
package san.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 读取系统属性，判断是否是 MIUI
 */
public class RomUtils {

    /**
     * Returns the first output line of getprop. That is null when the command prints nothing, and
     * "" when starting the process or reading fails. The lock is on the RomUtils class.
     */
    private static synchronized String getSystemProperty(String key) {
        String value = "";
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime()
                    .exec("getprop " + key);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    1024);
            value = reader.readLine();
        } catch (Throwable throwable) {
            IoUtils.closeQuietly(reader);
            return value;
        }
        IoUtils.closeQuietly(reader);
        return value;
    }

    public static class MiuiInfo {

        /**
         * Stays null until isMiui first runs; the boxed Boolean is what marks "not yet checked".
         */
        private static Boolean miuiCached;

        public static synchronized String getMiuiVersionCode() {
            return getSystemProperty("ro.miui.ui.version.code");
        }

        public static synchronized String getMiuiVersionName() {
            String versionName = getSystemProperty("ro.miui.ui.version.name");
            // Maps both null and empty getprop output to "".
            return TextUtils.isEmpty(versionName) ? "" : versionName;
        }

        public static synchronized boolean isMiui() {
            // Evaluated once and then reused; because the method is synchronized on MiuiInfo,
            // concurrent first calls compute it only once.
            if (miuiCached == null) {
                miuiCached = RomChecker.isRom("MIUI");
            }
            return miuiCached;
        }
    }
}
