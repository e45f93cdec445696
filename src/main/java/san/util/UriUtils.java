/*
 * Flattens a URI's query into a map from each parameter name to all its values joined by commas,
 * so "?a=1&a=2&b=3" gives a → "1,2" and b → "3", and no query gives an empty map.
 */
package san.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriUtils {

    public static Map<String, String> getQueryMap(Uri uri) {
        Map<String, String> queryMap = new HashMap<>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String queryParameterName : queryParameterNames) {
            String join = TextUtils.join(",", uri.getQueryParameters(queryParameterName));
            queryMap.put(queryParameterName, join);
        }
        return queryMap;
    }

}
