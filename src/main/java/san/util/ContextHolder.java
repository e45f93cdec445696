package san.util;

import android.content.Context;

/**
 * Holds the application context for the whole SDK. Set at init; null until then.
 */
public class ContextHolder {

    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * The application context is kept, so an activity handed in is not held.
     */
    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }
}
