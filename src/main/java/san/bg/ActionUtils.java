package san.bg;

import org.json.JSONObject;

import san.ad.AdData;
import san.track.Tracker;
import san.util.ContextHolder;

public class ActionUtils {

    public static JSONObject createTrackData(AdData adData, boolean coldStart, String landingPage) {
        JSONObject data = new JSONObject();
        try {
            data.put("ad_id", adData == null ? "" : adData.getAdId());
            data.put("cold_start", coldStart);
            data.put("landing_page", landingPage);
        } catch (Exception e) {
            // JSONObject.put fails only for non-finite numbers
        }
        return data;
    }

    public static void recordAction(ActionParams params) {
        Tracker.track(ContextHolder.getContext(), createTrackData(params.adData, params.coldStart, params.landingPage));
    }
}
