// Stand-in for androidx.work (served only by Google's repository): runs each enqueued periodic
// work at once and then every interval, in this process only, on the configured executor.
package androidx.work;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {

    private static WorkManager instance;

    private final Context context;
    private final Configuration configuration;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> unique = new ConcurrentHashMap<>();
    private final Map<String, PeriodicWorkRequest> requests = new ConcurrentHashMap<>();

    private WorkManager(Context context, Configuration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
    }

    public static synchronized void initialize(Context context, Configuration configuration) {
        if (instance != null) {
            throw new IllegalStateException("WorkManager is already initialized");
        }
        instance = new WorkManager(context, configuration);
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized");
        }
        return instance;
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy,
            PeriodicWorkRequest work) {
        cancel(uniqueWorkName);
        requests.put(uniqueWorkName, work);
        // Runs may overlap on a multi-thread executor, unlike WorkManager, which never runs one
        // periodic work twice at once.
        unique.put(uniqueWorkName, timer.scheduleAtFixedRate(() -> configuration.executor.execute(() -> runOnce(work)),
                0, work.intervalMillis, TimeUnit.MILLISECONDS));
    }

    public void cancelAllWorkByTag(String tag) {
        for (Map.Entry<String, PeriodicWorkRequest> entry : requests.entrySet()) {
            if (entry.getValue().tags.contains(tag)) {
                cancel(entry.getKey());
            }
        }
    }

    private void cancel(String uniqueWorkName) {
        ScheduledFuture<?> future = unique.remove(uniqueWorkName);
        requests.remove(uniqueWorkName);
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * The returned Result is ignored and exceptions are only logged, so failure or retry never
     * changes the schedule as in WorkManager.
     */
    private void runOnce(PeriodicWorkRequest work) {
        try {
            work.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(work.inputData, work.tags)).run();
        } catch (Exception e) {
            android.util.Log.w("WorkManager", "work failed: " + e);
        }
    }
}
