/*
 * A process-wide singleton fans out lists of bid configs to registered listeners. The listeners
 * live in a static list guarded by its own monitor. A dispatch copies that list under the lock and
 * calls each listener outside it, so listeners added or removed during a dispatch do not change
 * the current round.
 */
package san.aa;

import java.util.ArrayList;
import java.util.List;

public class BidConfigRegistry {
    public interface Listener {
        void updateHBConfig(List<BidConfig> bidConfigs);
    }
    private static final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile BidConfigRegistry instance = null;

    private BidConfigRegistry() {
    }

    public static BidConfigRegistry getInstance() {
        if (instance == null) {    //加入一层if判断
            synchronized (BidConfigRegistry.class) {
                if (instance == null) {
                    instance = new BidConfigRegistry();
                }
            }
        }
        return instance;
    }
    public void dispatchConfig(List<BidConfig> frameworkBidConfigs) {
        List<Listener> clone;
        synchronized (listeners) {
            clone = new ArrayList<Listener>(listeners);
        }
        // Listeners run on the dispatching thread in registration order, and each receives the
        // same list.
        for (Listener listener : clone) {
            listener.updateHBConfig(frameworkBidConfigs);
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            // Duplicates, judged by equals, are ignored, so a listener is notified once per
            // dispatch.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }


}
