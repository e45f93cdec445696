/*
 * Fills a caller's JSON object with request parameters. These are an app_info block of package,
 * version, install-age, channel and SDK fields, a user block with the ID and buy type, and a
 * device_info block of hardware, locale, network and ad-ID fields. Only when SanAdSdk allows user
 * info collection does device_info also get the IP and a test location. A timestamp and an
 * experimental flag are added last. Some names are rebuilt at run time from the static tables
 * xorChars, xorKey and encodedBytes, which the static initializers set when the class loads.
 * Neither decoder changes those tables.
 */
package san.ab;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

import com.brivatix.api.SanAdSdk;

import san.ah.OaidHelper;
import san.ai.TestLocation;
import san.base.DeviceUtils;
import san.core.SdkInfo;
import san.init.MediationHelper;
import san.log.Logger;
import san.stats.StatsManager;
import san.store.SdkStore;
import san.util.AppInfo;
import san.util.CloudConfigStore;
import san.util.DecodeState;
import san.util.NetworkUtils;
import san.util.PackageUtils;
import san.util.RomUtils;

public class ParamsUtil {

    static {
        // xorChars and xorKey have no initializers of their own, so the values initKeys sets here
        // are not overwritten when their declarations are reached later in the class.
        initKeys();
    }

    // XOR-decodes a run of xorChars, starting at offset, into a string
    private static String decryptString(char id, int counter, int offset) {
        // DecodeState.index is a shared static counter, so concurrent calls must hold the lock or
        // they would overwrite each other's position.
        synchronized (DecodeState.lock) {
            // Output char i is xorChars[offset + i] XOR (i * xorKey) XOR id. The expression is a
            // long, and the cast keeps only its low 16 bits. counter plus offset must not exceed
            // the 9 entries of xorChars.
            char[] chars = new char[counter];
            DecodeState.index = 0;
            while (DecodeState.index < counter) {
                chars[DecodeState.index] = (char) (xorChars[DecodeState.index + offset]
                        ^ DecodeState.index * xorKey ^ id);
                DecodeState.index++;
            }
            return new String(chars);
        }
    }

    static void initKeys() {
        xorChars = new char[] {25475, 44717, 63947, 1253, 22319, 25163, 44400, 65424, 2768};
        xorKey = -3541334667589923543L;
    }

    static {
        encodedBytes = new byte[] {83, -43, -3, -75, 0, 17, -34, 19, 4, 10, -8, 8, 0, -26,
                39, -6, 11, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8,
                -68, 23, 46, 1, 8, -13, 21, -2, 15, -8, 16, -1, -4, -3, -52, 55, 14,
                1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22,
                22, 15, -11, 8, 0, 15, 0, 17, -34, 19, 4, 10, -8, 8, 0, -22, 22,
                15, -11, 8, 0, 15};
    }

    public static final int PAYLOAD_SIZE = 217;

    /**
     * Read by fixed index both in decodeString and in the argument expressions of createAppInfo,
     * so changing any entry changes every name rebuilt from it.
     */
    public static final byte[] encodedBytes;

    /**
     * Set only by initKeys.
     */
    private static long xorKey;

    private static char[] xorChars;

    // Rebuilds a string whose characters are the running sum of encodedBytes
    private static String decodeString(int totalLen, short offset, short keyStart) {
        // Builds offset + 14 bytes. The first byte is 103 - keyStart * 6, and each later byte is
        // the previous one plus encodedBytes[i] - 2, with i starting at totalLen + 4.
        int len = offset + 14;
        int k = 103 - keyStart * 6;
        int i = totalLen + 4;
        byte[] encoded = encodedBytes;
        byte[] dest = new byte[len];
        int j = 0;
        if (encoded == null) {
            k = i + len - 2;
            i++;
        }
        while (true) {
            int t = j + 1;
            dest[j] = (byte) k;
            // The loop returns right after the last write, so len bytes are written but only len -
            // 1 table entries are read.
            if (t == len) {
                // The hibyte constructor sets each char's high byte to 0, so every char equals its
                // byte's unsigned value.
                return new String(dest, 0);
            }
            k = k + encoded[i] - 2;
            i++;
            j = t;
        }
    }

    /**
     * A null context, a null deviceInfo or a null pair from TestLocation leaves deviceInfo
     * unchanged; otherwise a geo object holding lat and lon is added.
     */
    private static void putGeoInfo(Context context, JSONObject deviceInfo) throws JSONException {
        if (!(context == null) && !(deviceInfo == null)) {
            Pair pair = TestLocation.getTestLocation();
            if (pair == null) {
                return;
            }
            JSONObject geoInfo = new JSONObject();
            geoInfo.put("lat", pair.first);
            geoInfo.put("lon", pair.second);
            deviceInfo.put("geo", geoInfo);
        }
    }

    private static JSONObject createAppInfo(Context context) throws JSONException {
        JSONObject appInfo = new JSONObject();

        // These defaults stay if the lookup fails: app_ver 0, no app_vername, i_ms and u_ms 0, and
        // a null installer value. JSONObject.put treats a null value as removing that key.
        String appVerName = null;
        long totalTime = 0;
        long uTime = 0;
        int appVer = 0;
        String packageValue = null;

        try {
            // A no-argument method is called on the context, and then a (String, int) method is
            // called on its result with the package name and 16384. That second call must return a
            // PackageInfo.
            Object result = Class.forName(decodeString((byte) -encodedBytes[28],
                    (byte) (-encodedBytes[28] - 4),
                    (byte) encodedBytes[26]))
                    .getMethod(decodeString((byte) (encodedBytes[54] - 1),
                            (byte) -encodedBytes[2],
                            (byte) encodedBytes[4]))
                    .invoke(context);
            String packageName = context.getPackageName();
            PackageInfo packageInfo = (PackageInfo) Class.forName(decodeString((byte) (encodedBytes[57] - 1),
                    (byte) encodedBytes[7],
                    (byte) encodedBytes[26]))
                    .getMethod(decodeString((byte) encodedBytes[4],
                            (byte) encodedBytes[4],
                            (byte) encodedBytes[4]),
                            String.class, int.class)
                    .invoke(result, packageName, 16384);
            appVer = packageInfo.versionCode;
            appVerName = packageInfo.versionName;
            // Both ages are the current time minus a PackageInfo timestamp, in milliseconds. A
            // clock change can make them negative, and Math.max clamps that to 0 below.
            totalTime = System.currentTimeMillis() - packageInfo.firstInstallTime;
            uTime = System.currentTimeMillis() - packageInfo.lastUpdateTime;
            packageValue = PackageUtils.getInstallerPackageName(context, context.getPackageName());
        } catch (Exception e) {
            Throwable error = e;
            // reflective calls report the failure of the invoked method itself
            if (e instanceof InvocationTargetException && e.getCause() != null) {
                error = e.getCause();
                // An unwrapped Error is rethrown out of createAppInfo. Other failures are only
                // logged and keep the defaults.
                if (error instanceof Error) {
                    throw (Error) error;
                }
            }
            Logger.error("ParamsUtil", "#createAppInfo error :"
                    + error.getMessage());
        }

        appInfo.put("app_pkg", AppInfo.getPackageName());
        appInfo.put("app_ver", appVer);
        if (!TextUtils.isEmpty(appVerName)) {
            appInfo.put("app_vername", appVerName);
        }
        appInfo.put("channel", AppInfo.getChannel());
        appInfo.put("app_key", MediationHelper.getAppKey(context, "san"));

        appInfo.put("init_time", SdkStore.getFirstInitTime(context));
        appInfo.put("i_ms", Math.max(0L, totalTime));
        // the key of this entry is decoded at runtime
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // indexOf on an empty string is -1, so id is 25578. A positive scroll friction gives
        // length 9. The offset myTid() >> 22 is 0 for any thread id below 4194304, so all 9
        // xorChars are read.
        appInfo.put(decryptString((char) (TextUtils.indexOf("", '0', 0) + 25579),
                10 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                android.os.Process.myTid() >> 22).intern(), packageValue);
        appInfo.put("u_ms", Math.max(0L, uTime));
        appInfo.put("s_c", "SAN");
        appInfo.put("san_sdk_ver", SdkInfo.getSdkVersion());
        return appInfo;
    }

    private static JSONObject createUserInfo() throws JSONException {
        JSONObject userInfo = new JSONObject();
        int i;
        // beyla_id is empty unless a helper was installed in BeylaIdManager. buy_type is 1 for a
        // promotion user and 2 otherwise.
        userInfo.put("beyla_id", BeylaIdManager.getBeylaId());
        if (SdkStore.isPromotionUser()) {
            i = 1;
        } else {
            i = 2;
        }
        userInfo.put("buy_type", i);

        return userInfo;
    }

    private static JSONObject createDeviceInfo(Context context) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        Resources resources = context.getResources();

        deviceInfo.put("device_type", DeviceUtils.getDeviceType(context).toString());
        deviceInfo.put("os_type", "android");
        deviceInfo.put("os_ver", Build.VERSION.SDK_INT);

        deviceInfo.put("screen_width", resources.getDisplayMetrics().widthPixels);
        deviceInfo.put("screen_height", resources.getDisplayMetrics().heightPixels);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("dpi", resources.getDisplayMetrics().densityDpi);

        deviceInfo.put("network", StatsManager.getNetworkName(NetworkUtils.getNetworkType(context)));
        int simCode = NetworkUtils.getMobileNetworkType(context);
        // A network type of -1001 leaves mobile_network out entirely.
        if (simCode != -1001) {
            deviceInfo.put("mobile_network", simCode);
        }

        // cpu_bit is sent as the string "32" or "64", not as a number.
        String cpuBit = "32";
        if (DeviceUtils.is64Bit()) {
            cpuBit = "64";
        }
        deviceInfo.put("cpu_bit", cpuBit);
        deviceInfo.put("timezone", DeviceUtils.getTimezone());
        deviceInfo.put("lang", resources.getConfiguration().locale.getLanguage());
        deviceInfo.put("country", resources.getConfiguration().locale.getCountry());

        deviceInfo.put("battery_info", BatteryUtils.getBatteryInfo(context));
        deviceInfo.put("gaid", DeviceUtils.getGaid(context));
        deviceInfo.put("oaid", OaidHelper.getOaid(context));
        deviceInfo.put("cpu_abi", DeviceUtils.getCpuAbi());

        if (RomUtils.MiuiInfo.isMiui()) {
            deviceInfo.put("miui_code", RomUtils.MiuiInfo.getMiuiVersionCode());
            deviceInfo.put("miui_name", RomUtils.MiuiInfo.getMiuiVersionName());
        }

        // Without this permission the device block carries neither ip nor geo.
        if (SanAdSdk.canCollectUserInfo()) {
            deviceInfo.put("ip", CloudConfigStore.getIp());
            putGeoInfo(context, deviceInfo);
        }

        return deviceInfo;
    }

    /**
     * Does nothing if context or data is null. Otherwise it overwrites any existing app_info,
     * user, device_info, ts and is_ex keys. If a builder throws, data keeps only the keys put
     * before the failure.
     */
    public static void putParams(Context context, JSONObject data) throws JSONException {
        if (!(context == null) && !(data == null)) {
            data.put("app_info", createAppInfo(context));
            data.put("user", createUserInfo());
            data.put("device_info", createDeviceInfo(context));
            data.put("ts", System.currentTimeMillis());
            data.put("is_ex", AppInfo.isExperimental(context));
        }
    }

}
