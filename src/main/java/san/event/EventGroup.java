/*
 * Collects base events under one groupBy key and tracks the earliest event time as the group
 * start. The group counts as expected only when no non-null member fails its own check, and
 * toString prints a header plus one line per member.
 */
package san.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import san.util.TimeUtils;

public class EventGroup {
    public long startTime;
    private String cachedTime;

    public String groupBy;

    public List<EventBase> events;

    public EventGroup(String groupBy) {
        super();
        this.groupBy = groupBy;
        // Starts at construction time and only moves earlier as add sees older events.
        startTime = System.currentTimeMillis();
        events = new ArrayList<EventBase>();
    }

    public boolean isExpected() {

        if (events == null || events.isEmpty()) {
            return true;
        }

        for (EventBase event : events) {
            if (event != null && !event.isExpected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Rough size guess: 3 events reserve 768 chars, and the builder still grows if needed.
        int capacity = events.isEmpty() ? 16 : events.size() * 256;
        StringBuilder sb = new StringBuilder(capacity);
        // Formatted on first use and reused until add moves startTime back.
        if (TextUtils.isEmpty(cachedTime)) {
            cachedTime = TimeUtils.formatTime(startTime, "[MM-dd HH:mm:ss]");
        }
        sb.append("  EventGrouper").append(cachedTime).append(", isExpected=").append(isExpected()).append(", groupBy=").append(groupBy).append('\n');
        
        if (events != null) {
            for (Event event : events) {
                sb.append("    ").append(event).append(",\n");
            }
        }
        return sb.toString();
    }

    public void add(EventBase event) {
        if (event == null) {
            return;
        }
        if (events == null) {
            events = new ArrayList<EventBase>();
        }
        events.add(event);

        // Clearing cachedTime makes toString reformat the new, earlier start.
        if (startTime > event.time) {
            startTime = event.time;
            cachedTime = null;
        }
    }
}
