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

    /**
     * The stats name of how a click was handled: the executor's step (1 backup, 2 deep link,
     * 3 fallback, 4 primary), "_cold" for a cold start, then the click type when there is one (>= 0).
     */
    public static String getStatsActionType(int actionHandlerType, boolean coldStart, int clickType) {
        String[] steps = {"unknown", "backup", "deeplink", "fallback", "primary"};
        String name = actionHandlerType > 0 && actionHandlerType < steps.length ? steps[actionHandlerType] : steps[0];
        return name + (coldStart ? "_cold" : "") + (clickType >= 0 ? "_" + clickType : "");
    }
}
