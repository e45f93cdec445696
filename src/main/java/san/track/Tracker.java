package san.track;

import android.content.Context;

import org.json.JSONObject;

import san.log.Logger;
import san.settings.PrefsHelper;

/**
 * Keeps the last action taken for each ad, in the "san_ad_actions" preferences.
 */
public class Tracker {

    public static void track(Context context, JSONObject data) {
        Logger.d("Mads.Tracker", "track " + data);
        if (context != null) {
            new PrefsHelper(context, "san_ad_actions").putString(data.optString("ad_id"), data.toString());
        }
    }
}
