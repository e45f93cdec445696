/*
 * Gathers the host app's identity into static fields that other stats code reads. init gets a
 * package manager through a reflected call whose class and method names come from decode, reads
 * the version from package info with a second reflected call, stores name, key, version and
 * channel through setAppInfo, records the launcher activity class names for containsActivity, and
 * reads the promotion channel from SettingsStore. Most failures end init quietly, leaving the
 * fields at whatever they held before. containsActivity answers false until init has filled the
 * activity set.
 */
package san.stats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import san.utils.AppConfig;
import san.utils.Assert;
import san.utils.SettingsStore;

public class AppInfo {

    private static Set<String> installedActivities;
    
    public static String appName;

    public static  String appKey;

    public static int versionCode;

    public static  String versionName;

    public static  String channel;

    public static String adFormat;

    public static String name;//NOSONAR
    
    public static int errorCode;
    
    public static String promotionChannel;
    
   public static void init(Context context, String appName) {
        Assert.notNull(context);
        PackageManager pm = null;
        try {
            // The reflected method takes no arguments and is invoked on the context; its result is
            // cast to PackageManager.
            pm = (PackageManager) Class.forName(decode((byte) (encoded[9]), encoded[4], (byte) (encoded[4] | 0x36))).getMethod(
                decode((byte) (encoded[19]), encoded[26], encoded[4])).invoke(context);
        } catch (Throwable throwable) {
            // Reflection wraps the target's exception as the cause, so the cause is used when
            // present; an Exception ends init with nothing set, while any other throwable is
            // rethrown.
            Throwable e = throwable.getCause();
            Throwable thrown = e != null ? e : throwable;
            if (thrown instanceof Exception) {
                return;
            }
            throw rethrow(thrown);
        }
        if (pm == null) {
            return;
        }
        try {
            // A null or empty name falls back to AppConfig's app name.
            if (TextUtils.isEmpty(appName)) {
                appName = AppConfig.getAppName(context);
            }
            String appKey = AppConfig.getAppKey(context);
            String channel = AppConfig.getChannel(context);
            String packageName = context.getPackageName();
            int versionCode = 0;
            String versionName = null;
            try {
                // The second reflected method takes the package name and flags 0 and is invoked on
                // the package manager.
                PackageInfo info = ((PackageInfo) (Class.forName(decode((byte) (encoded[4]), encoded[4], (byte) (encoded[4] | 0x20))).getMethod(
                            decode((byte) (encoded[7]), encoded[26] , (byte) (encoded[26]  | 0x42)), String.class,int.class).invoke(pm, packageName, 0)));
                if (info != null) {
                    versionCode = info.versionCode;
                    versionName = info.versionName;
                }
            } catch (Throwable throwable) {
                // Unlike the first lookup, every failure here is rethrown; an Exception lands in
                // the outer catch, which skips setAppInfo and everything after it.
                Throwable e = throwable.getCause();
                if (e != null) {
                    throw rethrow(e);
                } else {
                    throw rethrow(throwable);
                }
            }
            setAppInfo(appName, appKey, versionCode, versionName, channel);
            // Each successful init replaces the set rather than adding to it.
            installedActivities = new HashSet<String>(getLauncherActivities(pm, context.getPackageName()));
            promotionChannel = new SettingsStore(context).get("promotion_channel");

        } catch (Exception e1) { // NOSONAR
        }
    }

    public static boolean containsActivity(String className) {
        // A null or empty set gives false; otherwise the class name must match exactly.
        return !(installedActivities == null || installedActivities.isEmpty()) && installedActivities.contains(className);
    }

    private static List<String> getLauncherActivities(PackageManager packageManager, String packageName) {
        List<String> list = new ArrayList<>();
        try {
            Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
            // With no launch intent there is nothing to query, so the list stays empty.
            if (mainIntent == null) {
                return list;
            }
            List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);

            // Only the activity class names are kept, not their packages.
            for (ResolveInfo resolveInfo : appList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                list.add(activityInfo.name);
            }
        } catch (Exception e) {//NOSONAR
        }
        // After a failure, whatever names were collected before it are returned.
        return list;
    }

    // Decodes a string from the encoded byte table.
    private static String decode(int s, short skip, int delayTime) {
        // Produces 33 - s characters: the first is skip * 6 + 97, and each later one adds
        // encoded[index] - 2 to the one before, with index starting at 71 - delayTime and
        // advancing once per character. new String(byte[], 0) turns each byte into a char with a
        // zero high byte.
        int current = skip * 6 + 97;
        int index = 70 - delayTime;
        int length = 33 - s;
        byte encoderByte[] = encoded;
        byte result[] = new byte[length];
        int i = 0;
        if (encoderByte == null) {
            current = current + index - 2;
        }
        while (true) {
            int next = i + 1;
            result[i] = (byte) current;
            index++;
            if (next == length) {
                return new String(result, 0);
            }
            current = current + encoderByte[index] - 2;
            i = next;
        }
    }
    
    public static final byte[] encoded = { 87, -101, 75, 35, 0, 17, -34, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 15,
            -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, 15, -8, 16, -1, -4, -3,
            -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 0, 17,
            -34, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0,15};

    public static final int ENCODING_CONSTANT;

    static {
        ENCODING_CONSTANT = 238;
    }

    /**
     * Sets all five identity fields in one call; it is public, so callers can also set them
     * without init.
     */
    public static void setAppInfo(String name, String appKey, int versionCode, String versionName, String channel) {
        AppInfo.appName = name;
        AppInfo.appKey = appKey;
        AppInfo.versionCode = versionCode;
        AppInfo.versionName = versionName;
        AppInfo.channel = channel;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
