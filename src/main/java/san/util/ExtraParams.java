package san.util;

import android.content.Context;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import san.ab.BeylaIdManager;
import san.ai.TestLocation;
import san.stats.StatsManager;

/**
 * Fields that requests carry besides the app and device ones.
 */
public class ExtraParams {

    public static void addNetworkParams(Context context, JSONObject params) throws JSONException {
        params.put("network", StatsManager.getNetworkName(NetworkUtils.getNetworkType(context)));
    }

    /**
     * The Beyla id, and the test location when one is set.
     */
    public static void addExtraParams(Context context, JSONObject params) throws JSONException {
        params.put("beyla_id", BeylaIdManager.getBeylaId());
        Pair<String, String> location = TestLocation.getTestLocation();
        if (location != null) {
            params.put("lat", location.first);
            params.put("lng", location.second);
        }
    }
}
