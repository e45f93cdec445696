/*
 * Turns video play events into three stats events: Mads_VideoProgress, Mads_VideoLoadResult and
 * Mads_VideoPlayer. Each is a flat string map passed to StatsManager.onEvent with the context from
 * ContextHolder. Numeric arguments go through String.valueOf, and string arguments are put in as
 * given, null included.
 */
package san.stats;

import java.util.HashMap;

import san.util.ContextHolder;

/**
 * Stats of a video ad's play: the points it reached, its load result and the player's measurements.
 */
public class VideoStats {

    /**
     * progress names the point: "start", "quarter", "half", "threequarter", "complete" or "play".
     */
    public static void collectProgress(String source, String placementId, String adId, String itemId,
            String creativeId, String itemType, String progress, int time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        map.put("placement_id", placementId);
        map.put("ad_id", adId);
        map.put("item_id", itemId);
        map.put("creative_id", creativeId);
        map.put("item_type", itemType);
        map.put("progress", progress);
        // time is sent as decimal text, in whatever unit the caller passes.
        map.put("time", String.valueOf(time));
        StatsManager.onEvent(ContextHolder.getContext(), "Mads_VideoProgress", map);
    }

    public static void collectLoadResult(String adId, String placementId, String creativeId, String error,
            String result, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", adId);
        map.put("placement_id", placementId);
        map.put("creative_id", creativeId);
        // error and result are free text chosen by the caller, and nothing here checks that they
        // agree.
        map.put("error", error);
        map.put("result", result);
        map.put("duration", String.valueOf(duration));
        StatsManager.onEvent(ContextHolder.getContext(), "Mads_VideoLoadResult", map);
    }

    public static void collectPlayerEvent(String adId, String placementId, int action, int position, int duration,
            int width, int height) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", adId);
        map.put("placement_id", placementId);
        // action is sent only as its number, since this class gives the codes no names.
        map.put("action", String.valueOf(action));
        map.put("position", String.valueOf(position));
        map.put("duration", String.valueOf(duration));
        map.put("width", String.valueOf(width));
        // width and height go in as two separate keys, for example "1280" and "720", not as one
        // size string.
        map.put("height", String.valueOf(height));
        StatsManager.onEvent(ContextHolder.getContext(), "Mads_VideoPlayer", map);
    }
}
