package san.event;

import org.json.JSONObject;

import san.validate.EventValidator;

public class EventBase extends Event {

    public long startTs;
    public long endTs;
    public long duration;
    public String pageId;
    public String requestId;
    public String sessionId;
    public String pidType; // pid and ad type, as the reports group them
    protected String error; // shown when the event is not expected

    public EventBase() {
    }

    public EventBase(EventRecord record) {
        super(record);
    }

    @Override
    public void fromJson(JSONObject json) {
        // optString yields "" for a missing key, so these fields are never null after parsing.
        pageId = json.optString("pid");
        requestId = json.optString("rid");
        sessionId = json.optString("sid");
        pidType = pageId + '_' + json.optString("ad_type");
    }

    @Override
    protected boolean checkExpected() {
        return EventValidator.getInstance().validate(this);
    }

    @Override
    public String toString() {
        // isExpected() is called twice but the check runs only once because the result is cached;
        // error appears only for unexpected events.
        return "{" + startTs + ' ' + commitId + ' ' + pageId +
                ", isExpected=" + isExpected() + (isExpected() ? "" : (" [" + error + "]")) +
                ", sid='" + sessionId + '\'' +
                ", rid='" + requestId + '\'' +
                ", duration=" + duration +
                '}';
    }

    public void setError(String error) {
        this.error = error;
    }
}
