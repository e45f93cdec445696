/*
 * Reads one ad's video tracking JSON: the URL lists for each quarter point of playback, completion
 * and click, plus an index. Each getter reads the held object afresh, and nothing is cached.
 */
package san.ad;

import java.util.List;

import org.json.JSONObject;

/**
 * The "video_tracking" block of an ad: the URLs to call at each point of the video.
 */
public class VideoTrackingInfo {

    private final JSONObject json;

    public VideoTrackingInfo(JSONObject json) {
        // The object is kept as given, with no null replacement like the one in
        // LandingPage.VideoData.
        this.json = json;
    }

    public List<String> getFirstQuartileUrls() {
        return CreativeData.strings(json.optJSONArray("first_quartile"));
    }

    public List<String> getMidpointUrls() {
        return CreativeData.strings(json.optJSONArray("midpoint"));
    }

    public List<String> getThirdQuartileUrls() {
        return CreativeData.strings(json.optJSONArray("third_quartile"));
    }

    public List<String> getCompleteUrls() {
        return CreativeData.strings(json.optJSONArray("complete"));
    }

    public List<String> getClickUrls() {
        return CreativeData.strings(json.optJSONArray("click"));
    }

    public int getIndex() {
        // optInt gives 0 when "index" is missing or is not a number.
        return json.optInt("index");
    }
}
