/*
 * Schedules the periodic "HighWork" job that runs HighPriorityWork, with one entry for the
 * foreground trigger and one for the exit trigger. Each entry first checks a stored off switch,
 * which defaults to true; while it is on, the entry cancels the job and runs a single pass as a
 * task instead. Otherwise the entry throttles by a stored timestamp, initializes WorkManager with
 * a custom executor on first use, and enqueues a unique periodic request. Both entries share the
 * "HighWork" name and tag, so whichever enqueued last defines the schedule.
 */
package com.brivatix.core.worker;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import san.util.ConfigStore;
import san.util.ContextHolder;
import san.log.Logger;

public class WorkScheduler {

    /**
     * This is set after the first init attempt whether or not it succeeded, so later calls skip
     * initialization and go straight to getWorkManager.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static long backIntervalMillis() {
        return ConfigStore.getLong(ContextHolder.getContext(), "worker_interval_back",
                DateUtils.HOUR_IN_MILLIS * 2);
    }

    private static void initWorkManager(Context context, final InitCallback callback) {
        Logger.d("WorkerManager", "#initWorkManager " + initialized);
        if (initialized.get()) {
            callback.onInitFinished();
            return;
        }
        try {
            WorkExecutor executor = new WorkExecutor();
            // If WorkManager was already initialized in this process, initialize throws; the
            // exception is only logged, and the existing instance is used later.
            WorkManager.initialize(context,
                    new Configuration.Builder()
                            .setExecutor(executor)
                            .setTaskExecutor(executor)
                            .setJobSchedulerJobIdRange(10000, 20000)
                            .build());
            initialized.set(true);
        } catch (Exception e) {
            Logger.d("WorkerManager", "#initWorkManager " + e);
            // ignore
        } finally {
            initialized.set(true);
            // The callback runs synchronously on the caller's thread, so the caller re-enters its
            // entry method once with the flag already set, and the throttle is checked again.
            callback.onInitFinished();
        }
    }

    private static void runHighWorkLater(final Context context, final String from) {
        startHighWork(context, from);
    }

    public static void startHighWork(final Context context, final String from) {
        Logger.d("WorkerManager", "#doWorker " + from);
        // While the off switch is on, the throttle is bypassed: every call cancels the periodic
        // job and runs one pass on a task.
        if (isOffForeground()) {
            Logger.d("WorkerManager", "#doWorker isOffFore ");
            cancelWorkByTag(context, "HighWork");
            runAsTask(context, from);
            return;
        }

        long interval = foregroundIntervalMillis();
        // A missing timestamp, or one older than the interval (30 minutes by default), lets the
        // call through; a record from 10 minutes ago blocks it.
        if (!WorkerBalancer.isDue(context, "high_priority_time", interval)) {
            Logger.d("WorkerManager", "#doWorker WorkManager " + from + " cannot");
            return;
        }

        if (!initialized.get()) {
            initWorkManager(context, new InitCallback() {
                @Override
                public void onInitFinished() {
                    runHighWorkLater(context, from);
                }
            });
            return;
        }

        Logger.d("WorkerManager", "#doWorker WorkManager " + from);
        // The time is recorded before the WorkManager lookup, so a null-instance fallback still
        // counts toward the throttle; the write happens later on a task.
        WorkerBalancer.recordResult(context, "high_priority_time");
        WorkManager wmInstance = getWorkManager(context);
        if (wmInstance == null) {
            Logger.d("WorkerManager", "#doWorker wmInstance is null");
            runAsTask(context, from);
            return;
        }

        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(HighPriorityWork.class,
                interval, TimeUnit.MILLISECONDS)
                .addTag("HighWork")
                .setInputData(new Data.Builder()
                        .putString("from", from)
                        .build())
                .build();

        // REPLACE cancels any enqueued "HighWork" request, including one from startExitWork, and
        // enqueues this one with its own interval and input.
        wmInstance.enqueueUniquePeriodicWork("HighWork",
                ExistingPeriodicWorkPolicy.REPLACE, work);
    }

    private static boolean isOffForeground() {
        return ConfigStore.getBoolean(ContextHolder.getContext(), "off_worker_fore", true);
    }

    private static long foregroundIntervalMillis() {
        return ConfigStore.getLong(ContextHolder.getContext(), "worker_interval_fore",
                DateUtils.MINUTE_IN_MILLIS * 30);
    }

    private static void cancelWorkByTag(Context context, String tag) {
        WorkManager wmInstance = getWorkManager(context);
        if (wmInstance != null) {
            Logger.d("WorkerManager", "#cancelExistWorkByTag  " + tag);
            wmInstance.cancelAllWorkByTag(tag);
        }
    }

    /**
     * Follows the same steps as startHighWork, but is gated by "off_worker_back", throttled to
     * once per 20 seconds under the "ExitWork" key, and always uses "EXIT" as the trigger.
     */
    public static synchronized void startExitWork(final Context context, final String from) {
        Logger.d("WorkerManager", "#doWorker " + "EXIT");
        if (isOffBackground()) {
            Logger.d("WorkerManager", "#doWorker isOffBackWorker ");
            cancelWorkByTag(context, "HighWork");
            runAsTask(context, "EXIT");
            return;
        }

        if (!WorkerBalancer.isDue(context, "ExitWork", 20 * 1000L)) {
            Logger.d("WorkerManager", "#doWorker WorkManager " + "EXIT" + " cannot");
            return;
        }

        if (!initialized.get()) {
            initWorkManager(context, new InitCallback() {
                @Override
                public void onInitFinished() {
                    startExitWorkLater(context, "EXIT");
                }
            });
            return;
        }

        Logger.d("WorkerManager", "#doWorker WorkManager " + "EXIT");
        WorkerBalancer.recordResult(context, "ExitWork");
        WorkManager wmInstance = getWorkManager(context);
        if (wmInstance == null) {
            Logger.d("WorkerManager", "#doWorker wmInstance is null");
            runAsTask(context, "EXIT");
            return;
        }

        // The periodic exit job uses the stored back interval, two hours by default, while the
        // throttle above is only 20 seconds.
        long interval = backIntervalMillis();

        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(HighPriorityWork.class,
                interval, TimeUnit.MILLISECONDS)
                .addTag("HighWork")
                .setInputData(new Data.Builder().putString("from", "EXIT").build())
                .build();

        wmInstance.enqueueUniquePeriodicWork("HighWork",
                ExistingPeriodicWorkPolicy.REPLACE, work);
    }

    private static boolean isOffBackground() {
        return ConfigStore.getBoolean(ContextHolder.getContext(), "off_worker_back", true);
    }

    private static WorkManager getWorkManager(Context context) {
        WorkManager instance = null;
        try {
            // A failing getInstance gives null here, which callers answer by running the pass as a
            // task or by skipping the cancel.
            instance = WorkManager.getInstance(context);
        } catch (Exception ignored) {
        }
        return instance;
    }

    private static void runAsTask(final Context context, final String tag) {
        Logger.d("WorkerManager", "#executeAsTask  " + tag);
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() throws Exception {
                // The tag is passed as the trigger, so "EXIT" here also skips the ad config sync
                // inside performWork.
                HighPriorityWork.performWork(context, tag);
            }
        });
    }

    private static void startExitWorkLater(final Context context, final String from) {
        startExitWork(context, from);
    }

    interface InitCallback {
        void onInitFinished();
    }
}
