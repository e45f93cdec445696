/*
 * Tracks the app's activities through Android lifecycle callbacks, registered once by register,
 * and turns them into app-level init, back-home and exit events. Created and resumed activities
 * enter runningActivities, held weakly under their hash code, and destroyed ones leave it; start
 * and stop move two counters. A resume that leaves exactly one tracked activity attempts init. A
 * stop that brings the foreground count to zero reports a back-home policy event, and a destroy
 * that leaves no started and no tracked activity fires exit. Every lifecycle event is also
 * forwarded to the registered ActivityStatsCallBack listeners.
 */
package com.brivatix.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import san.util.ContextHolder;
import san.log.Logger;
import san.ar.AppSession;
import san.bl.TopActivityHolder;
import san.bp.SessionTracker;
import san.br.PolicyReporter;
import san.n.ActivityRecorder;

/**
 * Activity 状态收集
 */
public class CommonActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile CommonActivityLifecycle instance;

    /**
     * Weak references keep entries from holding activities alive, but an entry is removed only in
     * onActivityDestroyed.
     */
    protected final Map<String, WeakReference<Activity>> runningActivities = new ConcurrentHashMap<>();
    /**
     * Static and never reset in the shown code, so onAppInit listeners run once per process, even
     * after an app exit.
     */
    private static final AtomicBoolean firstInitDone = new AtomicBoolean(false);
    /**
     * Copy-on-write lists, so a listener added while callbacks are being iterated does not disturb
     * that iteration.
     */
    private static final List<ActivityStatsCallBack> activityCallbacks = new CopyOnWriteArrayList<>();
    private static final List<AppStatusCallBack> appExitCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Started activities minus stopped ones: incremented on start and decremented on stop.
     */
    private static int startedCount = 0;
    /**
     * Last resumed or paused activity that was not finishing; held weakly, so it can read back as
     * null.
     */
    private WeakReference<Activity> topActivityRef;
    /**
     * Counts started minus stopped activities like startedCount, but it is atomic and clamped at
     * zero on stop, and it is the counter used by the back-home and exit checks.
     */
    private final AtomicInteger foregroundCount = new AtomicInteger();
    public AtomicBoolean hasInitializedLifecycle = new AtomicBoolean(false);

    private CommonActivityLifecycle() {

    }

    public static CommonActivityLifecycle getInstance() {
        if (instance == null) {
            synchronized (CommonActivityLifecycle.class) {
                if (instance == null) {
                    instance = new CommonActivityLifecycle();
                }
            }
        }
        return instance;
    }

    /**
     * A null activity gives "", which trackActivity ignores; any other activity gives its hash
     * code as decimal text.
     */
    private static String activityKey(Activity activity) {
        return String.valueOf(activity == null ? "" : activity.hashCode());
    }

    /**
     * Runs on every destroy that empties the app, not once per process. Each exit notifies all
     * AppStatusCallBack listeners, then resets AppSession and records the exit.
     */
    private void doAppExit() {
        for (AppStatusCallBack appExitCallback : appExitCallbacks) {
            appExitCallback.onAppExit();
        }
        AppSession.reset();
        SessionTracker.trackAppExit(ContextHolder.getContext());
    }

    /**
     * Example: one activity started then stopped takes the count from 1 to 0, so the event is
     * reported; if a second activity is still started, the count stays at 1 and nothing is sent.
     */
    private void checkBackToHome() {
        if (foregroundCount.get() == 0) {
            PolicyReporter.report(ContextHolder.getContext(), "policy_back_home");
        }
    }

    /**
     * The app-init tracking runs on every call, but only the caller that wins the compareAndSet on
     * firstInitDone notifies listeners. Those listeners come from appExitCallbacks, which holds
     * the AppStatusCallBack objects for both events.
     */
    private void doAppInit(Activity activity) {
        SessionTracker.trackAppInit(ContextHolder.getContext());
        boolean hasExeFirstInit = firstInitDone.get();
        Logger.debug("CommonActivityLifecycle", "#onAppInit: hasExeFirstInit = " + hasExeFirstInit);
        if (!firstInitDone.compareAndSet(false, true)) {
            return;
        }
        for (AppStatusCallBack callback : appExitCallbacks) {
            callback.onAppInit(activity);
        }
    }

    private void checkAppExit() {
        boolean shouldAppExit = foregroundCount.get() == 0 && runningActivities.size() == 0;
        Logger.debug("CommonActivityLifecycle", "doExit: shouldAppExit = " + shouldAppExit + " foregroundCount = " + foregroundCount.get());
        if (shouldAppExit) {
            doAppExit();
        }
    }

    /**
     * trackActivity runs first, so an activity resumed without an earlier onActivityCreated still
     * counts toward the size check. Because foregroundCount is clamped at zero, isFirstInit in
     * effect depends only on exactly one activity being tracked.
     */
    private void doInResume(Activity activity) {
        trackActivity(activity);
        boolean isFirstInit = foregroundCount.get() >= 0 && runningActivities.size() == 1;
        Logger.debug("CommonActivityLifecycle", "#onActivityActive: isFirstInit = " + isFirstInit + " foregroundCount = " + foregroundCount.get());
        if (isFirstInit) {
            doAppInit(activity);
        }

        ActivityRecorder.record(activity);

        // reset the holder once the activity class it names is resumed
        if (TextUtils.equals(TopActivityHolder.getName(), activity.getClass().getName())) {
            TopActivityHolder.clear();
        }
    }

    private void trackActivity(Activity activity) {
        String key = activityKey(activity);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // The first reference stored for a key is kept; a repeat call with the same activity
        // leaves the entry unchanged.
        if (!runningActivities.containsKey(key)) {
            runningActivities.put(key, new WeakReference<>(activity));
        }
    }

    private void recordTopActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            topActivityRef = new WeakReference<>(activity);
        }
    }

    public void addActivityStatsCallBack(ActivityStatsCallBack activityStatsCallBack) {
        activityCallbacks.add(activityStatsCallBack);
    }

    public void addAppExitCallBack(AppStatusCallBack appExitCallBack) {
        appExitCallbacks.add(appExitCallBack);
    }

    public int getRunningActivityCount() {
        return runningActivities.size();
    }

    public Activity getRunningTopActivity() {
        if (topActivityRef != null && topActivityRef.get() != null) {
            return topActivityRef.get();
        }
        return null;
    }

    /**
     * Uses the clamped atomic counter, while isForeground below uses startedCount.
     */
    public boolean isAppInBackground() {
        return foregroundCount.get() <= 0;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("CommonActivityLifecycle", "onActivityCreated: " + runningActivities.size() + ", " + activity.getClass().getName());
        trackActivity(activity);
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        Logger.debug("CommonActivityLifecycle", "onActivityStarted: " + runningActivities.size() + ", " + activity.getClass().getName());
        foregroundCount.incrementAndGet();
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("CommonActivityLifecycle", "onActivityResumed: " + runningActivities.size() + ", " + activity.getClass().getName());
        // Recorded before doInResume and the listeners run, so getRunningTopActivity returns this
        // activity during them unless it is finishing.
        recordTopActivity(activity);
        doInResume(activity);
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityResumed(activity);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        recordTopActivity(activity);
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped so that an extra stop cannot leave the count negative; for example, a stop at
        // count 0 yields -1 and is set back to 0.
        if (foregroundCount.decrementAndGet() < 0) {
            foregroundCount.set(0);
        }
        Logger.debug("CommonActivityLifecycle", "onActivityStopped: " + runningActivities.size() + ", " + activity.getClass().getName() + " foregroundCount = " + foregroundCount.get());
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityStopped(activity);
        }
        // Runs after the decrement and the listeners, so it sees the updated count.
        checkBackToHome();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("CommonActivityLifecycle", "onActivityDestroyed: " + runningActivities.size() + ", " + activity.getClass().getName());
        // Removed before checkAppExit, so destroying the last tracked activity can trigger exit.
        runningActivities.remove(activityKey(activity));
        for (ActivityStatsCallBack callback : activityCallbacks) {
            callback.onActivityDestroyed(activity);
        }
        checkAppExit();
    }

    /**
     * The compareAndSet lets only the first call register; later calls return at once, even with
     * another Application.
     */
    public void register(Application application) {

        if (!hasInitializedLifecycle.compareAndSet(false, true)) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    public interface ActivityStatsCallBack {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    public interface AppStatusCallBack {
        void onAppInit(Activity activity);

        void onAppExit();
    }

    /**
     * Same test as checkAppExit, but it does not fire the exit.
     */
    public boolean shouldAppExit() {
        return foregroundCount.get() == 0 && runningActivities.size() == 0;
    }

}
