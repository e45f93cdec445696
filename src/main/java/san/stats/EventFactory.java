/*
 * Creates Custom-type StatsEvent objects from a category, action, count and label pairs, each
 * built while holding the class lock.
 */
package san.stats;

import android.util.Pair;

import java.util.List;

public class EventFactory {

    public static StatsEvent createCustomEvent(String category, String action, long times, List<Pair<String, String>> labels) {
        synchronized (EventFactory.class) {
            return new StatsEvent(StatsEvent.Type.Custom, category, action, times, labels);
        }
    }
}
