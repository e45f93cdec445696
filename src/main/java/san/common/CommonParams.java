package san.common;

import android.content.Context;

import com.brivatix.ads.core.ConfigRequest;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device fields every request to the SDK's servers carries (those of the config
 * request).
 */
public class CommonParams {

    public static void append(Context context, JSONObject params) throws JSONException {
        JSONObject common = ConfigRequest.buildRequestJson(context, "");
        for (Iterator<String> keys = common.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, common.get(key));
        }
    }
}
