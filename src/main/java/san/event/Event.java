/*
 * Base for events rebuilt from stored records: the record constructor copies time, commit id and
 * name, hands the extras JSON to the subclass's fromJson, and isExpected memoizes the subclass
 * check in cachedExpected.
 */
package san.event;

import org.json.JSONObject;

public abstract class Event {
    public long time;
    public String commitId;
    public String eventName;

    protected Boolean cachedExpected;

    public Event(){}

    public Event(EventRecord record) {
        this.time = record.getTime();
        this.commitId = record.getCommitId();
        this.eventName = record.getEventName();

        // Called from this constructor, so a subclass's fromJson runs before that subclass's own
        // constructor body.
        fromJson(record.extras);
    }

    public abstract void fromJson(JSONObject json);

    // result is cached by isExpected()
    protected abstract boolean checkExpected();

    public boolean isExpected() {
        if (cachedExpected == null) {
            cachedExpected = checkExpected();
        }
        return cachedExpected;
    }

    @Override
    public String toString() {
        return "{" + time + ' ' + commitId + '}';
    }
}
