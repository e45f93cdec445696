/*
 * Base class for stats sinks. Subclasses must implement flush and the label-less onEvent; the
 * labelled onEvent and onSession do nothing by default.
 */
package san.stats;

import android.content.Context;

import java.util.HashMap;

public abstract class StatsListener {

    /**
     * StatsManager checks this before events and flush, but not before sessions.
     */
    private boolean enabled;

    public StatsListener(boolean isEncrypt, boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void flush();

    public void onEvent(final Context context, final String eventId, final String label,
            final HashMap<String, String> kvs) {
    }

    public void onSession(Context context, String sessionId) {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void onEvent(final Context context, final String name,
            final HashMap<String, String> kvs);

}
