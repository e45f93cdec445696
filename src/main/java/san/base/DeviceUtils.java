package san.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.TimeZone;

/**
 * Device ids and facts for the stats and the ad request.
 */
public class DeviceUtils {

    /**
     * The Google advertising id comes from Play services, which this build does not hold, so it
     * is "".
     */
    public static String getGaid(Context context) {
        return "";
    }

    /**
     * "pad" for a large or extra-large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static boolean is64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device's preferred ABI.
     */
    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
