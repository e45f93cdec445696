/*
 * Builds the parameter maps of two click-outcome stats events and hands each one to
 * StatsManager.onEvent with the context from ContextHolder. Every argument becomes one
 * string-valued key, and numbers go through String.valueOf.
 */
package san.stats;

import java.util.HashMap;

import san.ad.AdData;
import san.util.ContextHolder;

/**
 * Stats of what a click on a first-party ad did: its deep link and its action.
 */
public class AdStats {

    public static void reportDeepLinkResult(String appData, String adId, String network, String loadType,
            int index, String portal, String code, String reason, String errorList, String deepLink) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_data", appData);
        map.put("ad_id", adId);
        map.put("network", network);
        map.put("load_type", loadType);
        // index is sent as text, so 3 becomes "3".
        map.put("index", String.valueOf(index));
        map.put("portal", portal);
        map.put("code", code);
        map.put("reason", reason);
        map.put("error_list", errorList);
        map.put("deep_link", deepLink);
        StatsManager.onEvent(ContextHolder.getContext(), "AD_DeepLinkResult", map);
    }

    public static void reportActionResult(int result, String actionType, AdData adData, String adType, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(result));
        map.put("action_type", actionType);
        // adData is dereferenced here, so a null ad throws NullPointerException before any event
        // is sent.
        map.put("ad_id", adData.getAdId());
        map.put("placement_id", adData.getPlacementId());
        map.put("ad_type", adType);
        // duration is sent exactly as given, with no unit conversion.
        map.put("duration", String.valueOf(duration));
        StatsManager.onEvent(ContextHolder.getContext(), "AD_ActionResult", map);
    }
}
