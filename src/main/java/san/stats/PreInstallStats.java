/*
 * Sends one AD_PreInstall stats event carrying the number of package names and the whole JSON
 * array as text.
 */
package san.stats;

import org.json.JSONArray;

import java.util.HashMap;

import san.util.ContextHolder;

/**
 * Reports the pre-installed apps sent with an ad request.
 */
public class PreInstallStats {

    public static void report(JSONArray packages) {
        HashMap<String, String> params = new HashMap<>();
        // packages must not be null. An empty array sends count "0" and pkgs "[]".
        params.put("count", String.valueOf(packages.length()));
        params.put("pkgs", packages.toString());
        StatsManager.onEvent(ContextHolder.getContext(), "AD_PreInstall", params);
    }
}
