/*
 * Each method hands one fixed session name to StatsManager.onSession with the caller's context; no
 * state is kept between calls.
 */
package san.bp;

import android.content.Context;

import san.stats.StatsManager;

/**
 * App start and exit as stats sessions.
 */
public class SessionTracker {

    public static void trackAppInit(Context context) {
        StatsManager.onSession(context, "app_init");
    }

    public static void trackAppExit(Context context) {
        StatsManager.onSession(context, "app_exit");
    }
}
