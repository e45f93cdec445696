// Stand-in for the launch SDK's event center (outside code, not served): it keeps the events dispatched to it.
package enhance.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter {

    private static final EventCenter INSTANCE = new EventCenter();

    public final List<EventType> dispatched = new CopyOnWriteArrayList<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void dispatch(EventType type) {
        dispatched.add(type);
    }
}
