/*
 * Detail event that adds ad type, status, winning line and timestamps to the base page, request
 * and session parsing, and prints the winner only when status is 1.
 */
package san.event;

import org.json.JSONObject;

public class EventDetail extends EventBase {
    String adType;
    int status;
    String lineName;
    String lineId;
    /**
     * Read from the isc key; it picks the cachedWinner label in toString.
     */
    boolean cached; // isc

    public EventDetail(EventRecord record) {
        super(record);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        adType = json.optString("ad_type");
        status = json.optInt("sts");
        lineName = json.optString("ln");
        lineId = json.optString("lid");
        // Missing st, et or duration keys default to 0; duration is read as given, not derived
        // from et minus st.
        startTs = json.optLong("st", 0);
        endTs = json.optLong("et", 0);
        duration = json.optLong("duration", 0);

        cached = json.optBoolean("isc");
    }

    @Override
    public String toString() {
        return "{" + startTs + ' ' + commitId + ' ' + pageId + '_' + adType +
                ", isExpected=" + isExpected() + (isExpected() ? "" : (" [" + error + "]")) +
                ", sts=" + status +
                ((status == 1) ? ((cached ? ", cachedWinner='" : ", winner='")
                        + (lineName + '_' + lineId) + '\'') : "") +
                ", duration=" + duration +
                ", endTs=" + endTs +
                ", sid='" + sessionId + '\'' +
                ", rid='" + requestId + '\'' +
                '}';
    }
}
