/*
 * Request event that carries a flow of layers: fromJson reads the top-level ad fields, computes
 * duration as et minus st, then parses the lfo string into Layer sub-events that copy the parent's
 * page, request and session ids and time. Each Layer is checked by LayerValidator, while the
 * parent uses RequestEventValidator. toString prints the winner only for status 1 and appends the
 * layer list.
 */
package san.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.validate.LayerValidator;
import san.validate.RequestEventValidator;

public class LayeredEvent extends EventBase {
    public int status;
    public boolean cached;
    public String lineName;
    public String lineId;
    public String adType;
    public List<Layer> layers;

    public static class Layer extends EventBase {
        public int level;
        public String platform;
        public String lineId;
        public int sort;
        public int status;
        public long bid;
        public long delayDuration;
        public boolean cached;
        public String enabled;

        /**
         * Package-private; layers are built only through parseLayers, not from an EventRecord, so
         * their fromJson is never called.
         */
        Layer() {
        }

        /**
         * A layer with no lst value keeps startTs 0 and counts as not started.
         */
        public boolean isStarted() {
            return startTs > 0;
        }

        public boolean isMads() {
            return TextUtils.equals(platform, "mads");
        }

        @Override
        protected boolean checkExpected() {
            return LayerValidator.getInstance().validate(this);
        }

        @Override
        public String toString() {
            // Status 2 adds the cached flag and status 3 adds the en value; other statuses add
            // neither.
            return "{" + startTs + ' ' + platform + '_' + lineId +
                    ", isExpected=" + isExpected() + (isExpected() ? "" : (" [" + error + "]")) +
                    ", sts=" + status +
                    (status == 2 ? (", isCached=" + cached) : (status == 3 ? (", en='" + enabled + '\'') : "")) +
                    ", endTs=" + endTs +
                    ", sort=" + sort +
                    ", level=" + level +
                    ", delayDuration=" + delayDuration +
                    '}';
        }

        // parses the "lfo" JSON array into layers of the given event
        public static void parseLayers(LayeredEvent event, String layerFlowOut) {
            // A null event, empty string, malformed JSON or an empty array leaves layers
            // untouched, so layers may stay null.
            if (event == null || TextUtils.isEmpty(layerFlowOut)) {
                return;
            }
            JSONArray array;
            try {
                array = new JSONArray(layerFlowOut);
            } catch (JSONException e) {
                return;
            }
            if (array.length() == 0) {
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject json;
                try {
                    // Entries that are not JSON objects are skipped and the rest are still parsed.
                    json = array.getJSONObject(i);
                } catch (JSONException e) {
                    continue;
                }
                Layer subEvent = new Layer();
                subEvent.pageId = event.pageId;
                subEvent.requestId = event.requestId;
                subEvent.sessionId = event.sessionId;
                subEvent.time = event.time;
                subEvent.platform = json.optString("plat");
                subEvent.lineId = json.optString("lid");
                subEvent.sort = json.optInt("i");
                subEvent.level = json.optInt("level");
                subEvent.status = json.optInt("sts");
                subEvent.bid = json.optLong("bid");
                long layerStartTs = json.optLong("lst", 0);
                subEvent.startTs = layerStartTs;
                // Delay is measured from the parent's start: parent st 1000 and lst 1250 give 250,
                // and a missing lst gives 0 instead of a negative value.
                subEvent.delayDuration = (layerStartTs == 0) ? 0 : (layerStartTs - event.startTs);
                subEvent.endTs = json.optLong("let", 0);
                // Computed even when let or lst is missing: lst 1250 with no let gives -1250.
                subEvent.duration = subEvent.endTs - subEvent.startTs;
                // Cache is an int flag here; only 1 counts as cached.
                subEvent.cached = json.optInt("cache") == 1;
                subEvent.enabled = json.optString("en");

                event.addLayer(subEvent);
            }
        }
    }

    public LayeredEvent(EventRecord record) {
        super(record);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        adType = json.optString("ad_type");
        status = json.optInt("sts");
        lineName = json.optString("ln");
        lineId = json.optString("lid");
        startTs = json.optLong("st", 0);
        endTs = json.optLong("et", 0);
        cached = json.optBoolean("isc");
        // Unlike EventDetail, duration is derived: st 1000 and et 1800 give 800.
        duration = endTs - startTs;

        String layerFlowOut = json.optString("lfo");
        // Must run after st is read, since parseLayers uses this startTs for each layer's delay.
        Layer.parseLayers(this, layerFlowOut);
    }

    /**
     * Creates the list on first use, so an event with no layers keeps layers null.
     */
    void addLayer(Layer layer) {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        layers.add(layer);
    }

    @Override
    protected boolean checkExpected() {
        return RequestEventValidator.getInstance().validate(this);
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
                ", layerInfoList=" + layers +
                '}';
    }
}
