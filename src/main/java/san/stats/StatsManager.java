/*
 * Fans stats calls out to a lazily built list of StatsListeners, which by default holds one
 * SanStatsListener. Event methods queue a TaskHelper task named "stats", while flush and onSession
 * run on the caller's thread. Every path reads the list through getInstance, which rebuilds it
 * when it is empty. Random events go through Sampler first and are dropped when not sampled. A
 * static IStats holder and a network-type naming helper sit alongside and never touch the listener
 * list.
 */
package san.stats;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.ads.base.IStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import san.util.ContextHolder;
import san.log.Logger;
import san.sampling.Sampler;

public class StatsManager {
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile StatsManager instance;

    /**
     * getInstance swaps in a new list rather than adding to this one.
     */
    private List<StatsListener> listeners = null;
    private static volatile IStats stats;

    private StatsManager(List<StatsListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, made under
     * the lock, stops two threads from both building it.
     */
    private static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {

                    Logger.info("SanStats", "SanStats initialized");
                    List<StatsListener> listeners = new ArrayList<StatsListener>();
                    StatsListener listener = new SanStatsListener(
                            ContextHolder.getContext(), null, true, true);
                    SanStatsListener.register(listener);
                    listeners.add(listener);

                    instance = new StatsManager(listeners);
                }
            }
        }
        // Rebuilds the list when it is null or empty and a context is available. The new list is
        // built outside the lock, and only the assignment is synchronized.
        if ((instance.listeners == null || instance.listeners.size() == 0)
                && ContextHolder.getContext() != null) {
            List<StatsListener> listeners = new ArrayList<StatsListener>();
            StatsListener listener = new SanStatsListener(
                    ContextHolder.getContext(), null, true, true);
            SanStatsListener.register(listener);
            listeners.add(listener);
            synchronized (StatsManager.class) {
                instance.listeners = listeners;
            }
        }
        return instance;
    }

    public static void onRandomEvent(final Context context, final String name,
            final HashMap<String, String> kvs) {
        // Delegates with limit 100; the private overload also passes flag 1. Sampler.shouldSample
        // decides what these values do.
        onRandomEvent(context, name, kvs, 100);
    }

    public static void flush() {
        // Runs synchronously on the calling thread and skips disabled listeners.
        for (final StatsListener listener : getInstance().listeners) {
            if (listener.isEnabled()) {
                listener.flush();
            }
        }
    }

    public static void onRandomEvent(final Context context, final String name,
            final HashMap<String, String> kvs, int limit) {
        onRandomEvent(context, name, kvs, 1, limit);
    }

    /**
     * Log the random event.
     * 
     * @param context application context
     * @param name event name
     * @param kvs event attribute
     */
    private static void onRandomEvent(final Context context, final String name,
            final HashMap<String, String> kvs, int flag, int limit) {
        // Sampling is decided on the calling thread before anything is queued, so events that are
        // not sampled never reach TaskHelper.
        if (shouldSend(flag, limit)) {
            // The task captures the kvs reference itself, not a copy, so listeners see the map as
            // it is when the task runs, after this method has returned.
            TaskHelper.getInstance().run(new Task("stats") {

                @Override
                public void execute() {
                    // getInstance is called inside the task, so on a first use the default
                    // listener may be created on the task's thread.
                    for (final StatsListener listener : getInstance().listeners) {
                        if (listener.isEnabled()) {
                            listener.onEvent(context, name, kvs);
                        }
                    }
                    Logger.debug("SanStats", "#onRandomEvent(): Finish ->" + name);
                }
            }, 8);
        }
    }

    public static void onSpecialEvent(final Context context, final String name,
            final HashMap<String, String> kvs, final Class<?> type) {

        TaskHelper.getInstance().run(new Task("stats") {

            @Override
            public void execute() {
                for (final StatsListener listener : getInstance().listeners) {
                    if (listener.isEnabled()) {
                        // Only listeners that are instances of type, subclasses included, get the
                        // event; passing SanStatsListener.class reaches the default listener.
                        if (type.isInstance(listener)) {
                            listener.onEvent(context, name, kvs);
                        }
                    }
                }
                Logger.debug("SanStats", "#onSpecialEvent(): Finish ->" + name);
            }

        }, 8);
    }

    /**
     * Unlike the event methods, this calls every listener, disabled ones included, and does so
     * synchronously.
     */
    public static void onSession(Context context, String sessionId) {
        for (final StatsListener listener : getInstance().listeners) {
            listener.onSession(context, sessionId);
        }
    }

    private static boolean shouldSend(int flag, int limit) {
        return Sampler.shouldSample(flag, limit);
    }

    public static void onEvent(final Context context, final String eventId, final String label,
            final HashMap<String, String> attributes) {
        TaskHelper.getInstance().run(new Task("stats") {

            @Override
            public void execute() {
                for (final StatsListener listener : getInstance().listeners) {
                    if (listener.isEnabled()) {
                        listener.onEvent(context, eventId, label, attributes);
                    }
                }
                Logger.debug("SanStats", "#onEvent(): Finish ->" + eventId);
            }
        }, 8);
    }

    public static void onEvent(final Context context, final String eventId,
            final HashMap<String, String> attributes) {
        TaskHelper.getInstance().run(new Task("stats") {

            @Override
            public void execute() {
                for (final StatsListener listener : getInstance().listeners) {
                    if (listener.isEnabled()) {
                        listener.onEvent(context, eventId, attributes);
                    }
                }
                Logger.debug("SanStats", "#onEvent(): Finish ->" + eventId);
            }
        }, 8);
    }

    /**
     * The stats sink the app injected through SanAdSettings; null when none.
     */
    public static IStats getStats() {
        return stats;
    }

    /**
     * stats is volatile, so a sink set on one thread is visible to getStats on another.
     */
    public static void setStats(IStats iStats) {
        stats = iStats;
    }

    /**
     * Name of a ConnectivityManager network type for the events; -1 is no network.
     */
    public static String getNetworkName(int type) {
        // For example, ConnectivityManager.TYPE_WIFI gives "WIFI", and any type other than Wi-Fi,
        // mobile or -1 gives "OTHER".
        switch (type) {
            case -1:
                return "OFFLINE";
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    public static void onRandomEventLowPriority(Context context, String name,
            HashMap<String, String> kvs) {
        // Same as the public onRandomEvent overloads, but with limit 10 instead of 100.
        onRandomEvent(context, name, kvs, 10);
    }

}
