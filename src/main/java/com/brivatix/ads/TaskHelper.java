package com.brivatix.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs Tasks off the main thread. A numbered pool keeps one kind of work (ad loads, stats) apart
 * from the rest. A UICallBackTask gets the main-thread handler for its callback.
 */
public class TaskHelper {

    private static volatile TaskHelper sInstance;

    private final ExecutorService defaultExecutor = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<Integer, ExecutorService> pools = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskHelper getInstance() {
        if (sInstance == null) {
            synchronized (TaskHelper.class) {
                if (sInstance == null) {
                    sInstance = new TaskHelper();
                }
            }
        }
        return sInstance;
    }

    public void run(Task task) {
        run(task, defaultExecutor);
    }

    public void run(Task task, int pool) {
        ExecutorService executor = pools.get(pool);
        if (executor == null) {
            pools.putIfAbsent(pool, Executors.newCachedThreadPool());
            executor = pools.get(pool);
        }
        run(task, executor);
    }

    public void run(Task task, ExecutorService executor) {
        if (task instanceof Task.UICallBackTask) {
            ((Task.UICallBackTask) task).setUIHandler(mainHandler);
        }
        executor.execute(task);
    }
}
