/*
 * A StatsListener that forwards sessions, events and flushes to the StatsCollector singleton,
 * initialising that collector with the given context and id when it is constructed. Event calls
 * pass a zero long value, and the label-less form also passes a null label.
 */
package san.stats;

import android.content.Context;

import java.util.HashMap;

public final class SanStatsListener extends StatsListener {

    public SanStatsListener(final Context ctx, String aid, boolean isEncrypt, boolean enabled) {
        super(isEncrypt, enabled);
        // Every construction calls init on the same collector singleton again.
        StatsCollector.getInstance().init(ctx, aid);
    }

    /**
     * Static pass-through that lets StatsManager hand a listener to StatsCollector.
     */
    public static void register(StatsListener listener) {
        StatsCollector.register(listener);
    }

    @Override
    public void flush() {
        StatsCollector.getInstance().flush();
    }

    @Override
    public void onSession(Context context, String sessionId) {
        super.onSession(context, sessionId);
        StatsCollector.getInstance().onSession(sessionId);
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> kvs) {
        // Goes to the same collector call as the labelled form, with a null label.
        StatsCollector.getInstance().onEvent(eventId, null, 0L, kvs);
    }

    @Override
    public void onEvent(final Context context, final String eventId, final String label,
            final HashMap<String, String> kvs) {
        StatsCollector.getInstance().onEvent(eventId, label, 0L, kvs);
    }

}
