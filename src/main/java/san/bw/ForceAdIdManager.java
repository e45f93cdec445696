/*
 * Keeps a list of forced ad ids for each position id plus a per-position counter, and hands those
 * ids out round-robin when request parameters are built. The lazily created singleton starts with
 * a built-in table; setForceAdIds replaces that table but keeps the counters, so rotation resumes
 * from the old count modulo the new list size.
 */
package san.bw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.log.Logger;

/**
 * 将对应广告位强制指定为特定adId的功能
 * <p>
 * 如广告位强制指定为多个id，那么就会按顺序依次轮流请求这些id的广告
 */
public class ForceAdIdManager {
    private static ForceAdIdManager instance;
    private final Map<String, List<Integer>> forceAdIds;
    private final Map<String, Integer> counters;

    private ForceAdIdManager() {
        forceAdIds = new HashMap<>();
        counters = new HashMap<>();
        initDefaults();
    }

    private void initDefaults() {
        forceAdIds.put("1131", new ArrayList<>(Arrays.asList(
                4943
        )));
        forceAdIds.put("1130", new ArrayList<>(Arrays.asList(
                4943
        )));

        forceAdIds.put("1133", new ArrayList<>(Arrays.asList(
                4946,
                4945,
                4937,
                4956
        )));
        forceAdIds.put("1132", new ArrayList<>(Arrays.asList(
                4939,
                4938

        )));
        forceAdIds.put("1152", new ArrayList<>(Arrays.asList(
                4980,
                4981,
                4982
        )));
    }


    public static ForceAdIdManager getInstance() {
        if (instance == null) {
            synchronized (ForceAdIdManager.class) {
                if (instance == null) {
                    instance = new ForceAdIdManager();
                }
            }
        }
        return instance;
    }


    private int nextAdId(String posId) {
        try {
            // An unknown position yields an empty list, so 0 is returned and its counter is left
            // untouched.
            List<Integer> adIds = forceAdIds.containsKey(posId) ? forceAdIds.get(posId) : new ArrayList<Integer>();
            if (!adIds.isEmpty()) {
                int size = adIds.size();
                // The counter grows on every call and the modulo wraps it; for "1133" successive
                // calls return 4946, 4945, 4937, 4956, then 4946 again.
                int pos = getCounter(posId);
                counters.put(posId, pos + 1);
                return adIds.get((pos % size));
            }
        } catch (Exception e) {
            Logger.d("ForceRequestManager", "getForceAdId error : " + e.getMessage());
        }
        return 0;
    }

    private int getCounter(String posId) {
        if (!counters.containsKey(posId)) {
            // Counters start lazily at 0 on the first request for a position.
            counters.put(posId, 0);
        }
        return counters.get(posId);
    }

    /**
     * 构造请求参数 forceData
     * {
     * "aids" : [adId],
     * "pos_id": 0
     * }
     *
     * @return 请求参数
     */
    public JSONObject buildRequest(String posId) throws JSONException {
        int adId = nextAdId(posId);
        JSONObject result = new JSONObject();
        JSONArray aids = new JSONArray();
        aids.put(adId);
        result.put("aids", aids);
        // pos_id is always 0 whatever posId was passed, and a position without forced ids sends
        // aids [0].
        result.put("pos_id", 0);
        return result;
    }

    public void setForceAdIds(Map<String, List<Integer>> forceAdIds) {
        // putAll copies the mappings, so later changes to the caller's map do not show here,
        // though the id lists themselves are shared.
        this.forceAdIds.clear();
        this.forceAdIds.putAll(forceAdIds);
    }
}
