/*
 * Each record call stamps three preference keys per counter: the key plus "_t" holds the last time
 * in ms, and "_d" and "_h" hold "period,count" for the current local day and hour. Keys start with
 * "p_" for a placement or "s_" for a placement and network spot, then "l_" for load or "s_" for
 * show. The pacing getters read the "_t" stamps, and the capping getters read the counts, which
 * drop to 0 once the stored period has passed. Limits come from getConfig, which reparses the
 * stored JSON only when its text changes, so a new cloud value applies on the next query.
 */
package san.ac;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import san.log.Logger;
import san.settings.PrefsHelper;
import san.util.ConfigStore;

/**
 * Load and show records of placements and their network spots (last time, count of the day and of
 * the hour, kept in the "ad_control" preferences), and the limits that AdCapping and AdPacing
 * compare them with. The limits come from the cloud config "ad_control_config", a JSON array of
 * placement entries read by AdControlConfig; a placement without an entry has no limit.
 */
public class AdControlManager {

    private static final String CONFIG_KEY = "ad_control_config";
    private static final long HOUR = 3600 * 1000L;
    /**
     * 24 × 3,600,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * HOUR;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdControlManager instance;

    private final Context context;
    private final PrefsHelper prefs;
    /**
     * The raw config text last parsed; it starts null, so the first non-null text read is always
     * parsed.
     */
    private String configSource;
    private Map<String, AdControlConfig> configs = new HashMap<>();

    private AdControlManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.prefs = new PrefsHelper(this.context, "ad_control");
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AdControlManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdControlManager.class) {
                if (instance == null) {
                    instance = new AdControlManager(context);
                }
            }
        }
        return instance;
    }

    // =============================records================================//

    public void recordPlacementLoad(String placementId) {
        record("p_l_" + placementId);
    }

    public void recordLoad(String placementId, String networkId) {
        // A spot key joins placement and network with "_": placement "p1" and network "n2" give
        // "s_l_p1_n2".
        record("s_l_" + placementId + "_" + networkId);
    }

    /**
     * An impression counts for the placement and for its network spot.
     */
    public void recordShow(String placementId, String networkId) {
        record("p_s_" + placementId);
        record("s_s_" + placementId + "_" + networkId);
    }

    /**
     * Synchronized so that two threads recording the same key cannot both read the same count and
     * lose an increment.
     */
    private synchronized void record(String key) {
        long now = System.currentTimeMillis();
        prefs.putLong(key + "_t", now);
        // With a stored "19700,4", a record on local day 19700 writes "19700,5", and one on day
        // 19701 writes "19701,1", because getCount returns 0 for the stale day.
        prefs.putString(key + "_d", period(now, DAY) + "," + (getCount(key + "_d", DAY) + 1));
        prefs.putString(key + "_h", period(now, HOUR) + "," + (getCount(key + "_h", HOUR) + 1));
    }

    /**
     * The stored "period,count" pair counts only while its period (local day or hour) is the current one.
     */
    private synchronized int getCount(String key, long unit) {
        String[] value = prefs.getString(key).split(",");
        try {
            // Both numbers are parsed inside the try, so text not in the form "period,count" with
            // numeric parts gives 0 instead of an exception.
            return value.length == 2 && Long.parseLong(value[0]) == period(System.currentTimeMillis(), unit)
                    ? Integer.parseInt(value[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long period(long time, long unit) {
        // The zone offset at that instant, daylight saving included, moves the bucket edges to
        // local midnight and local hour starts. At UTC+8 (28,800,000 ms), 17:00 UTC on day d gives
        // (d·DAY + 25h) / DAY = d + 1, the next local day.
        return (time + TimeZone.getDefault().getOffset(time)) / unit;
    }

    // =============================config================================//

    private synchronized AdControlConfig getConfig(String placementId) {
        // The text is read on every query, but it is parsed only when it differs from the last
        // text parsed.
        String source = ConfigStore.getString(context, CONFIG_KEY);
        if (!TextUtils.equals(source, configSource)) {
            // configSource is set before parsing, so text that fails is not parsed again on each
            // call; the placements parsed before the failure stay in effect, and none stay when
            // the array itself cannot be read.
            configSource = source;
            Map<String, AdControlConfig> parsed = new HashMap<>();
            try {
                JSONArray array = new JSONArray(source);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Elements that are not objects, and entries for which parse returns null, are
                    // skipped.
                    AdControlConfig config = json == null ? null : AdControlConfig.parse(json);
                    if (config != null) {
                        // When two entries share a pid, the later one wins.
                        parsed.put(config.getPid(), config);
                    }
                }
            } catch (Exception e) {
                Logger.log("AC.Manager", "no ad control config: " + e.getMessage());
            }
            // The map is swapped whole, so a lookup never sees a half-filled map.
            configs = parsed;
        }
        // Null means the placement has no entry, and the getters below then apply no limit.
        return configs.get(placementId);
    }

    // =============================pacing================================//

    public long getPlaceLastLoadTime(String placementId) {
        // 0 when the placement has never been recorded.
        return prefs.getLong("p_l_" + placementId + "_t", 0);
    }

    public long getPlaceLastShowTime(String placementId) {
        return prefs.getLong("p_s_" + placementId + "_t", 0);
    }

    public long getSpotLastLoadTime(String placementId, String networkId) {
        return prefs.getLong("s_l_" + placementId + "_" + networkId + "_t", 0);
    }

    public long getSpotLastShowTime(String placementId, String networkId) {
        return prefs.getLong("s_s_" + placementId + "_" + networkId + "_t", 0);
    }

    public long getPlaceLoadingInterval(String placementId) {
        AdControlConfig config = getConfig(placementId);
        // With no config entry the interval is 0, so no wait is imposed.
        return config == null ? 0 : config.getPlaceLoadingInterval();
    }

    public long getPlaceShowingInterval(String placementId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? 0 : config.getPlaceShowingInterval();
    }

    public long getSpotLoadingInterval(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? 0 : config.getSpotLoadingInterval(networkId);
    }

    public long getSpotShowingInterval(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? 0 : config.getSpotShowingInterval(networkId);
    }

    // =============================capping================================//

    public int getSavedPlaceDailyLoadCount(String placementId) {
        // 0 once the stored day is no longer the current local day.
        return getCount("p_l_" + placementId + "_d", DAY);
    }

    public int getSavedPlaceHourlyLoadCount(String placementId) {
        return getCount("p_l_" + placementId + "_h", HOUR);
    }

    public int getSavedPlaceDailyShowingCount(String placementId) {
        return getCount("p_s_" + placementId + "_d", DAY);
    }

    public int getSavedPlaceHourlyShowingCount(String placementId) {
        return getCount("p_s_" + placementId + "_h", HOUR);
    }

    public int getSavedSpotDailyLoadCount(String placementId, String networkId) {
        return getCount("s_l_" + placementId + "_" + networkId + "_d", DAY);
    }

    public int getSavedSpotHourlyLoadCount(String placementId, String networkId) {
        return getCount("s_l_" + placementId + "_" + networkId + "_h", HOUR);
    }

    public int getSavedSpotDailyShowingCount(String placementId, String networkId) {
        return getCount("s_s_" + placementId + "_" + networkId + "_d", DAY);
    }

    public int getSavedSpotHourlyShowingCount(String placementId, String networkId) {
        return getCount("s_s_" + placementId + "_" + networkId + "_h", HOUR);
    }

    public int getConfigPlaceDailyLoadCount(String placementId) {
        AdControlConfig config = getConfig(placementId);
        // Integer.MAX_VALUE with no entry, so no saved count can reach the cap.
        return config == null ? Integer.MAX_VALUE : config.getPlaceDailyLoadCount();
    }

    public int getConfigPlaceHourlyLoadCount(String placementId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getPlaceHourlyLoadCount();
    }

    public int getConfigPlaceDailyShowingCount(String placementId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getPlaceDailyShowingCount();
    }

    public int getConfigPlaceHourlyShowingCount(String placementId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getPlaceHourlyShowingCount();
    }

    public int getConfigSpotDailyLoadCount(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getSpotDailyLoadCount(networkId);
    }

    public int getConfigSpotHourlyLoadCount(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getSpotHourlyLoadCount(networkId);
    }

    public int getConfigSpotDailyShowingCount(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getSpotDailyShowingCount(networkId);
    }

    public int getConfigSpotHourlyShowingCount(String placementId, String networkId) {
        AdControlConfig config = getConfig(placementId);
        return config == null ? Integer.MAX_VALUE : config.getSpotHourlyShowingCount(networkId);
    }
}
