/*
 * Wraps a landing page's video JSON; a null object becomes empty, so either getter then returns an
 * empty string.
 */
package san.ad;

import org.json.JSONObject;

/**
 * The landing page an ad opens to.
 */
public class LandingPage {

    public static class VideoData {
        private final JSONObject json;

        public VideoData(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public String getVideoUrl() {
            return json.optString("video_url");
        }

        public String getCoverUrl() {
            return json.optString("cover_url");
        }
    }
}
