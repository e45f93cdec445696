package san.stats;

import java.util.List;

/**
 * One stats event as it is stored: commit id, serial number, type, time, name, label, value and
 * the label pairs.
 */
public class StatsEvent {

    public enum Type {
        Custom;

        // An unknown stored number reads as a custom event.
        public static Type fromInt(int value) {
            Type[] types = values();
            return (value >= 0 && value < types.length) ? types[value] : Custom;
        }
    }

    private final String commitId;
    private final long sn;
    private final Type type;
    private final long time;
    private final String name;
    private final String label;
    private final long value;
    private final List labels;

    public StatsEvent(String commitId, long sn, Type type, long time, String name, String label, long value, List labels) {
        this.commitId = commitId;
        this.sn = sn;
        this.type = type;
        this.time = time;
        this.name = name;
        this.label = label;
        this.value = value;
        this.labels = labels;
    }

    /**
     * A new event, timed now; it gets its commit id and serial number when it is stored.
     */
    public StatsEvent(Type type, String name, String label, long value, List labels) {
        this(null, 0, type, System.currentTimeMillis(), name, label, value, labels);
    }

    public long getTime() {
        return time;
    }

    public String getCommitId() {
        return commitId;
    }

    public String getEventName() {
        return name;
    }
}
