/*
 * Holds the pacing intervals and count limits for one placement, plus per-network limits for the
 * spots under it, all built from a JSON object by the static parse method. Absent keys fall back
 * to values that switch the check off: 0 for intervals and Integer.MAX_VALUE for counts. The
 * per-network getters return the same fallbacks for a network with no entry. Fields are set only
 * through private setters during parse, so callers can only read the result.
 */
package san.ac;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.log.Logger;

public class AdControlConfig {

    // 默认为 0，没有限制
    private long placeLoadingInterval;
    // 默认为 0，没有限制
    private long placeShowingInterval;
    // 默认为 Integer.MAX_VALUE, 没有限制
    private int placeDailyLoadCount;
    /**
     * These also become Integer.MAX_VALUE when a key is absent in parse, but they hold 0 on an
     * instance made with the constructor and never parsed.
     */
    private int placeHourlyLoadCount;
    private int placeDailyShowingCount;
    private int placeHourlyShowingCount;
    private String pid;
    /**
     * Keyed by each spot's n_id and replaced as a whole by parse.
     */
    private Map<String, SpotConfig> spotControlMap = new HashMap<>();

    /**
     * Package-private, so code in san.ac can create one; parse is the path that fills the fields.
     */
    AdControlConfig() {
    }

    private void setPlaceDailyLoadCount(int placeDailyLoadCount) {
        this.placeDailyLoadCount = placeDailyLoadCount;
    }

    /**
     * Reads the array under key s. If s is missing or is not an array, getJSONArray throws and an
     * empty map is returned. If an element is not an object, the loop stops there, but the spots
     * already added are kept.
     */
    private static Map<String, SpotConfig> parseSpotConfigs(JSONObject placementJson) {
        Map<String, SpotConfig> tmpMap = new HashMap<>();
        JSONArray spotsControl;
        try {
            spotsControl = placementJson.getJSONArray("s");
            for (int i = 0; i < spotsControl.length(); i++) {
                JSONObject spotConfigJson = spotsControl.getJSONObject(i);
                if (spotConfigJson != null) {
                    String networkId = spotConfigJson.optString("n_id");
                    // Spots without n_id are skipped. A repeated n_id replaces the earlier entry,
                    // so the last one in the array wins.
                    if (!TextUtils.isEmpty(networkId)) {
                        SpotConfig spotConfig = new SpotConfig(networkId);
                        spotConfig.spotLoadingInterval = spotConfigJson.optLong("s_p_l", 0);
                        spotConfig.spotShowingInterval = spotConfigJson.optLong("s_p_s", 0);
                        // Example: a spot object with only n_id and s_c_s_d set to 10 gets
                        // intervals of 0 and every count at MAX_VALUE except a daily showing limit
                        // of 10.
                        spotConfig.spotDailyLoadCount = spotConfigJson.optInt("s_c_l_d", Integer.MAX_VALUE);
                        spotConfig.spotHourlyLoadCount = spotConfigJson.optInt("s_c_l_h", Integer.MAX_VALUE);
                        spotConfig.spotDailyShowingCount = spotConfigJson.optInt("s_c_s_d", Integer.MAX_VALUE);
                        spotConfig.spotHourlyShowingCount = spotConfigJson.optInt("s_c_s_h", Integer.MAX_VALUE);
                        tmpMap.put(networkId, spotConfig);
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        return tmpMap;
    }

    private void setPlaceDailyShowingCount(int placeDailyShowingCount) {
        this.placeDailyShowingCount = placeDailyShowingCount;
    }

    /**
     * Returns null when pid is missing or empty, so callers must check for null. Otherwise every
     * field is set, with 0 for absent intervals and Integer.MAX_VALUE for absent counts.
     */
    public static AdControlConfig parse(JSONObject json) {
        AdControlConfig ret = new AdControlConfig();
        ret.setPid(json.optString("pid"));

        if (TextUtils.isEmpty(ret.getPid())) {
            return null;
        }
        ret.setPlaceLoadingInterval(json.optLong("p_p_l", 0));
        ret.setPlaceShowingInterval(json.optLong("p_p_s", 0));

        ret.setPlaceDailyLoadCount(json.optInt("p_c_l_d", Integer.MAX_VALUE));
        ret.setPlaceHourlyLoadCount(json.optInt("p_c_l_h", Integer.MAX_VALUE));
        ret.setPlaceDailyShowingCount(json.optInt("p_c_s_d", Integer.MAX_VALUE));
        ret.setPlaceHourlyShowingCount(json.optInt("p_c_s_h", Integer.MAX_VALUE));

        // Spot entries are read from the same object as the placement keys, under its s array.
        ret.spotControlMap = AdControlConfig.parseSpotConfigs(json);
        return ret;
    }

    private void setPlaceHourlyLoadCount(int placeHourlyLoadCount) {
        this.placeHourlyLoadCount = placeHourlyLoadCount;
    }

    private void setPlaceLoadingInterval(long placeLoadingInterval) {
        this.placeLoadingInterval = placeLoadingInterval;
    }

    private void setPlaceHourlyShowingCount(int placeHourlyShowingCount) {
        this.placeHourlyShowingCount = placeHourlyShowingCount;
    }

    private void setPlaceShowingInterval(long placeShowingInterval) {
        this.placeShowingInterval = placeShowingInterval;
    }

    private void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * An unknown network id falls back to 0, the same as an absent s_p_l key.
     */
    public long getSpotLoadingInterval(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? 0 : spot.spotLoadingInterval;
    }

    public String getPid() {
        return pid;
    }

    /**
     * An unknown network id falls back to Integer.MAX_VALUE, a limit that an int counter compared
     * with >= reaches only at Integer.MAX_VALUE itself.
     */
    public int getSpotHourlyShowingCount(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? Integer.MAX_VALUE : spot.spotHourlyShowingCount;
    }

    public int getPlaceHourlyLoadCount() {
        return placeHourlyLoadCount;
    }

    public int getSpotHourlyLoadCount(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? Integer.MAX_VALUE : spot.spotHourlyLoadCount;
    }

    public long getPlaceLoadingInterval() {
        return placeLoadingInterval;
    }

    public long getPlaceShowingInterval() {
        return placeShowingInterval;
    }

    public int getPlaceDailyShowingCount() {
        return placeDailyShowingCount;
    }

    public int getSpotDailyShowingCount(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? Integer.MAX_VALUE : spot.spotDailyShowingCount;
    }

    public int getPlaceDailyLoadCount() {
        return placeDailyLoadCount;
    }

    public int getSpotDailyLoadCount(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? Integer.MAX_VALUE : spot.spotDailyLoadCount;
    }

    public long getSpotShowingInterval(String networkId) {
        SpotConfig spot = spotControlMap.get(networkId);
        return spot == null ? 0 : spot.spotShowingInterval;
    }

    public int getPlaceHourlyShowingCount() {
        return placeHourlyShowingCount;
    }

    @Override
    public String toString() {
        // With debug logging off, this returns Object's default string, so config values do not
        // appear in logs.
        if (!Logger.isDebugEnabled()) {
            return super.toString();
        }

        return "AdControlConfig{" +
                "pid='" + pid + '\'' +
                ", placeLoadingInterval=" + placeLoadingInterval +
                ", placeShowingInterval=" + placeShowingInterval +
                ", placeDailyLoadCount=" + placeDailyLoadCount +
                ", placeHourlyLoadCount=" + placeHourlyLoadCount +
                ", placeDailyShowingCount=" + placeDailyShowingCount +
                ", placeHourlyShowingCount=" + placeHourlyShowingCount +
                ", spotControlMap=" + spotControlMap.toString() +
                '}';
    }

    /**
     * Per-network limits within one placement. parseSpotConfigs writes the fields directly and the
     * outer getters read them.
     */
    static class SpotConfig {
        private final String networkId;
        private long spotLoadingInterval;
        private long spotShowingInterval;

        private int spotDailyLoadCount;
        private int spotHourlyLoadCount;
        private int spotDailyShowingCount;
        private int spotHourlyShowingCount;

        private SpotConfig(String networkId) {
            this.networkId = networkId;
        }

        @Override
        public String toString() {
            return "{" +
                    "networkId='" + networkId + '\'' +
                    ", spotLoadingInterval=" + spotLoadingInterval +
                    ", spotShowingInterval=" + spotShowingInterval +
                    ", spotDailyLoadCount=" + spotDailyLoadCount +
                    ", spotHourlyLoadCount=" + spotHourlyLoadCount +
                    ", spotDailyShowingCount=" + spotDailyShowingCount +
                    ", spotHourlyShowingCount=" + spotHourlyShowingCount +
                    '}';
        }
    }
}
