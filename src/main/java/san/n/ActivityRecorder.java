package san.n;

import android.app.Activity;

/**
 * Told of each resumed activity. CommonActivityLifecycle already keeps the top and running
 * activities, so nothing more is recorded.
 */
public class ActivityRecorder {

    public static void record(Activity activity) {
    }
}
