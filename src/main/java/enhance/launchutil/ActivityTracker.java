/*
 * Lifecycle callbacks count resumes minus pauses and record each resumed activity as current.
 * Resume and stop of any activity other than TaskActivity also log and dispatch ACTIVITY_RESUMED
 * or ACTIVITY_STOPPED through EventCenter. The created, started, destroyed and save-state
 * callbacks do nothing.
 */
package enhance.launchutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import en.hance.launchsdk.launch.TaskActivity;
import enhance.event.EventCenter;
import enhance.event.EventType;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented on every resume and decremented on every pause; volatile makes each write
     * visible to other threads.
     */
    public static volatile int foregroundCount;

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundCount++;
        // The current activity is set before the TaskActivity check, so a TaskActivity still
        // becomes current even though it raises no event.
        ActivityHolder.setCurrentActivity(activity);

        if (activity instanceof TaskActivity) {
            return;
        }

        Logger.logDebug("activity resumed");
        EventCenter.getInstance().dispatch(EventType.ACTIVITY_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A paused TaskActivity also decrements, which matches the unconditional increment on
        // resume.
        foregroundCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof TaskActivity) {
            return;
        }

        Logger.logDebug("activity stopped");
        EventCenter.getInstance().dispatch(EventType.ACTIVITY_STOPPED);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
