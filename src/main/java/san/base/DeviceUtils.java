package san.base;

import android.content.Context;

/**
 * Device ids for the stats.
 */
public class DeviceUtils {

    /**
     * The Google advertising id comes from Play services, which this build does not hold, so it
     * is "".
     */
    public static String getGaid(Context context) {
        return "";
    }
}
