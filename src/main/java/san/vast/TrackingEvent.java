package san.vast;

import org.json.JSONObject;

/**
 * One tracking URL of a VAST ad and the event it is called at.
 */
public class TrackingEvent {

    private final JSONObject json;

    public TrackingEvent(JSONObject json) {
        this.json = json;
    }

    public String getEvent() {
        return json.optString("event");
    }

    public String getUrl() {
        return json.optString("url");
    }
}
