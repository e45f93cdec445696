package san.report;

import java.util.HashMap;

import san.ad.AdData;
import san.stats.StatsManager;
import san.util.ContextHolder;

/**
 * Reports one click on a first-party ad to the stats.
 */
public class ClickReporter {

    public static void reportClick(AdData adData, String hbResult) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_id", adData.getAdId());
        map.put("placement_id", adData.getPlacementId());
        map.put("creative_id", adData.getCreativeId());
        map.put("hb_result", hbResult);
        StatsManager.onEvent(ContextHolder.getContext(), "AD_Click", map);
    }
}
