/*
 * Holds the application context and a weak reference to the latest resumed activity as static
 * state. init must run first: it stores the context and registers ActivityTracker, which keeps the
 * current activity and the foreground count that isAppInForeground reads.
 */
package enhance.launchutil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityHolder {

    public static Context appContext;
    public static WeakReference<Activity> currentActivity;

    public static void init(Context context) {

        // Uses the application context so that the cast to Application below works even when an
        // activity is passed in.
        context = context.getApplicationContext();
        setAppContext(context);
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isAppInForeground() {
        return ActivityTracker.foregroundCount > 0;
    }

    public static Activity getCurrentActivity() {
        if (currentActivity == null) {
            return null;
        }

        // Returns null once the referenced activity has been garbage-collected.
        return currentActivity.get();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setCurrentActivity(Activity activity) {
        if (activity == null) {
            // A null activity is ignored, so the previous activity stays current.
            return;
        }
        currentActivity = new WeakReference<>(activity);
    }
}
