package san.stats;

import android.content.Context;
import android.util.Pair;

import com.brivatix.ads.base.IStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import san.bv.StatsConfig;
import san.event.LocalLogStore;
import san.log.Logger;

/**
 * Collects the SDK's stats events and hands them to the stats sink the app injected
 * (SanAdSettings.setStatsInjection): on flush, and on a stats session (such as the broadcasts
 * GlobalReceiver maps) once the minimum upload interval has passed. At most max_upload_events
 * wait; the oldest go first.
 */
public class StatsCollector {

    private static final StatsCollector INSTANCE = new StatsCollector();
    private static final List<StatsListener> listeners = new CopyOnWriteArrayList<>();

    private final LinkedList<Pair<String, HashMap<String, String>>> pending = new LinkedList<>();
    private volatile Context context;
    private volatile String sessionId;
    private volatile long lastFlushTime;

    public static StatsCollector getInstance() {
        return INSTANCE;
    }

    public static void register(StatsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null context keeps the one already known. The aid is not used by this collector.
     */
    public void init(Context ctx, String aid) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public void onEvent(String eventId, String label, long value, HashMap<String, String> kvs) {
        if (!StatsConfig.isStatsEnabled()) {
            return;
        }
        if (LocalLogStore.isEnabled()) {
            LocalLogStore.getInstance().add(eventId, label, value, kvs);
        }
        HashMap<String, String> params = kvs == null ? new HashMap<>() : new HashMap<>(kvs);
        if (label != null) {
            params.put("label", label);
        }
        if (sessionId != null) {
            params.put("session", sessionId);
        }
        synchronized (pending) {
            pending.add(Pair.create(eventId, params));
            while (pending.size() > StatsConfig.getMaxUploadEvents(500)) {
                pending.removeFirst();
            }
        }
    }

    /**
     * Sessions reach every listener, enabled or not; only an enabled one lets a session send the
     * waiting events.
     */
    public void onSession(String sessionId) {
        this.sessionId = sessionId;
        boolean enabled = false;
        for (StatsListener listener : listeners) {
            enabled |= listener.isEnabled();
        }
        long interval = StatsConfig.getMinUploadInterval(60) * 1000L;
        if (enabled && System.currentTimeMillis() - lastFlushTime >= interval) {
            flush();
        }
    }

    /**
     * Hands the waiting events to the injected sink; without one they keep waiting.
     */
    public void flush() {
        IStats stats = StatsManager.getStats();
        if (stats == null) {
            return;
        }
        List<Pair<String, HashMap<String, String>>> batch;
        synchronized (pending) {
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        lastFlushTime = System.currentTimeMillis();
        Logger.debug("SanStats", "#flush " + batch.size() + " event(s)");
        for (Pair<String, HashMap<String, String>> event : batch) {
            stats.onEvent(context, event.first, event.second);
        }
    }
}
