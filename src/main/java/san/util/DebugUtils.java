package san.util;

import android.content.Context;

import san.log.Logger;
import san.settings.PrefsHelper;

/**
 * The SDK's debug switch: on when debug logging is on, or when the "puppy" debug settings ask for
 * a detailed log level (the same "l" value the bridge applies at init).
 */
public class DebugUtils {

    public static boolean isDebugEnabled(Context context) {
        return Logger.isDebugEnabled() || new PrefsHelper(context, "puppy").getInt("l", 0) >= 1;
    }
}
