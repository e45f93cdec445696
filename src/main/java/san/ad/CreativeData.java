package san.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "creative" block of an ad: what the views show. A missing field reads as empty, zero or
 * false.
 */
public class CreativeData {

    private final JSONObject json;

    public CreativeData(JSONObject json) {
        this.json = json;
    }

    public float getWidth() {
        return (float) json.optDouble("width", 0);
    }

    public float getHeight() {
        return (float) json.optDouble("height", 0);
    }

    public String getImageUrl() {
        return json.optString("image_url");
    }

    public String getVideoUrl() {
        return json.optString("video_url");
    }

    public String getIconUrl() {
        return json.optString("icon_url");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSubTitle() {
        return json.optString("sub_title");
    }

    public String getButtonText() {
        return json.optString("button_text");
    }

    public String getContent() {
        return json.optString("content");
    }

    public String getJsTag() {
        return json.optString("js_tag");
    }

    public boolean isMraid() {
        return json.optBoolean("mraid");
    }

    public boolean isShowVolume() {
        return json.optBoolean("show_volume", true);
    }

    /**
     * 1 is portrait.
     */
    public int getOrientation() {
        return json.optInt("orientation", 1);
    }

    public int getWidthMode() {
        return json.optInt("width_mode");
    }

    /**
     * How long the full-screen ad counts down before it may be closed and counts as completed.
     */
    public int getRewardSeconds() {
        return json.optInt("reward_seconds");
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
