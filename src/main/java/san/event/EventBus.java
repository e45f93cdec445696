/*
 * Keeps a concurrent map from key to listener list. register adds a listener to a key's list
 * unless it is already there, unregister removes it, and post calls the key's listeners in
 * registration order on the posting thread; a key with no list is ignored.
 */
package san.event;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keyed listeners inside the SDK: post(key, value) calls every listener registered for the key.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final ConcurrentHashMap<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(String key, EventListener listener) {
        // putIfAbsent followed by get makes concurrent first registrations for a key share one
        // list instead of one replacing the other.
        listeners.putIfAbsent(key, new CopyOnWriteArrayList<>());
        List<EventListener> list = listeners.get(key);
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(String key, EventListener listener) {
        List<EventListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(String key, Object value) {
        List<EventListener> list = listeners.get(key);
        if (list != null) {
            // A CopyOnWriteArrayList iterates over a snapshot, so a listener can register or
            // unregister during post without an exception; the change applies from the next post.
            for (EventListener listener : list) {
                listener.onEvent(key, value);
            }
        }
    }
}
