package san.vast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "vast" block of a video ad: its media file, title, icon, companion ads and tracking events.
 * A missing field reads as empty or null.
 */
public class VastAd {

    private final JSONObject json;

    public VastAd(JSONObject json) {
        this.json = json;
    }

    public String getAdTitle() {
        return json.optString("ad_title");
    }

    public String getMediaFileUrl() {
        return json.optString("media_file_url");
    }

    /**
     * The downloaded copy of the media file; empty when there is none.
     */
    public String getLocalVideoPath() {
        return json.optString("local_video_path");
    }

    public Creative getIcon() {
        JSONObject icon = json.optJSONObject("icon");
        return icon == null ? null : new Creative(icon);
    }

    /**
     * The first companion of the orientation (0 landscape: wider than high, 1 portrait); null when
     * there is none.
     */
    public Creative getCompanionAd(int orientation) {
        JSONArray companions = json.optJSONArray("companion_ads");
        for (int i = 0; companions != null && i < companions.length(); i++) {
            JSONObject companion = companions.optJSONObject(i);
            if (companion != null && (companion.optInt("width") > companion.optInt("height")) == (orientation == 0)) {
                return new Creative(companion);
            }
        }
        return null;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return events(json, null);
    }

    public List<TrackingEvent> getStartTrackings() {
        return events(json, TrackingEventType.START);
    }

    public List<TrackingEvent> getCompleteTrackings() {
        return events(json, TrackingEventType.COMPLETE);
    }

    public List<TrackingEvent> getPauseTrackings() {
        return events(json, TrackingEventType.PAUSE);
    }

    public List<TrackingEvent> getResumeTrackings() {
        return events(json, TrackingEventType.RESUME);
    }

    public List<TrackingEvent> getMuteTrackings() {
        return events(json, TrackingEventType.MUTE);
    }

    public List<TrackingEvent> getUnmuteTrackings() {
        return events(json, TrackingEventType.UNMUTE);
    }

    public List<TrackingEvent> getSkipTrackings() {
        return events(json, TrackingEventType.SKIP);
    }

    /**
     * The tracking events of the block, only those of the type when one is given.
     */
    static List<TrackingEvent> events(JSONObject block, TrackingEventType type) {
        List<TrackingEvent> list = new ArrayList<>();
        JSONArray events = block.optJSONArray("tracking_events");
        for (int i = 0; events != null && i < events.length(); i++) {
            TrackingEvent event = new TrackingEvent(events.optJSONObject(i) == null ? new JSONObject() : events.optJSONObject(i));
            if (type == null || type.getName().equals(event.getEvent())) {
                list.add(event);
            }
        }
        return list;
    }

    /**
     * An icon or companion ad: an image (its static resource) and its own tracking events.
     */
    public static class Creative {
        private final JSONObject json;

        Creative(JSONObject json) {
            this.json = json;
        }

        public StaticResource getStaticResource() {
            return new StaticResource(json.optString("static_resource"));
        }

        public List<TrackingEvent> getCreativeViewTrackings() {
            return events(json, TrackingEventType.CREATIVE_VIEW);
        }
    }

    public static class StaticResource {
        private final String url;

        StaticResource(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
