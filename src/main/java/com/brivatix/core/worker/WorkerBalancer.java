/*
 * Throttles the scheduler. For each key it stores the time of the last recorded run in the
 * "background_worker" preferences, and it reports whether more than a given interval has passed
 * since then.
 */
package com.brivatix.core.worker;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import san.util.ContextHolder;
import san.settings.PrefsHelper;

public class WorkerBalancer {

    public static boolean isDue(Context context, String portal, long interval) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (context == null || TextUtils.isEmpty(portal)) {
            return false;
        }
        long now = System.currentTimeMillis();
        PrefsHelper preference = null;
        try {
            preference = new PrefsHelper(context, "background_worker");
        } catch (Exception ignored) {
            // ignore
        }
        if (preference == null) {
            // If the preferences cannot be opened, the answer is "not due", so the caller skips
            // its run.
            return false;
        }
        long lastTime = preference.getLong(portal, -1);
        // Math.abs makes a future timestamp count as elapsed too: a record 3 hours ahead with a
        // 2-hour interval is due. The test is strict, so exactly the interval is not yet due.
        return (lastTime == -1 || Math.abs(now - lastTime) > interval);
    }

    public static void recordResult(Context context, String portal) {
        // The write runs later on a task, so an isDue call made right after this may still see the
        // old time.
        TaskHelper.getInstance().run(new Task("WorkerBalancer$reportResult") {
            @Override
            public void execute() {
                new PrefsHelper(context.getApplicationContext(), "background_worker")
                        .putLong(portal, System.currentTimeMillis());
            }
        });
    }
}
