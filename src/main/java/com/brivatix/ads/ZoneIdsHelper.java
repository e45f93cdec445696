/*
 * Collects the identity of every network entry named "adcolony" across all layers of a layer
 * config, joins them with commas and stores the list in preferences. getZoneIds reads that list
 * back lazily. The static field caches the stored value once it is non-empty, but
 * saveAllAdColonyIds writes only to preferences and never to the field.
 */
package com.brivatix.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import san.util.ContextHolder;
import san.settings.PrefsHelper;
import san.log.Logger;

public class ZoneIdsHelper {

    private static String zoneIds = "";

    public static String getZoneIds() {
        // While the cached value is empty, each call reads preferences again.
        if (TextUtils.isEmpty(zoneIds)) {
            zoneIds = new PrefsHelper(ContextHolder.getContext()).getString("adcolony_ad_ids");
        }
        return zoneIds;
    }

    // 更新广告 ID 到本地
    public static void saveAllAdColonyIds(Context context, JSONObject jsonObject) {
        String zoneIds = "";
        try {
            JSONArray jsonList = jsonObject.optJSONArray("layer_config");
            if (jsonList == null) {
                // A config without "layer_config" returns before anything is saved, so the stored
                // list is kept.
                return;
            }
            for (int i = 0; i < jsonList.length();i++) {
                JSONObject layerJson = jsonList.getJSONObject(i);
                JSONArray networkJsonArray = layerJson.optJSONArray("network_config");
                if (networkJsonArray == null) {
                    // skip a layer without a network config
                    continue;
                }
                for (int j = 0; j < networkJsonArray.length(); j++) {
                    JSONObject networkJson = networkJsonArray.getJSONObject(j);
                    String adName = networkJson.optString("name");
                    if (TextUtils.equals("adcolony", adName)) {
                        // Only the first id is added without a comma, so ids "a", "b" and "c"
                        // yield "a,b,c".
                        zoneIds += TextUtils.isEmpty(zoneIds) ? networkJson.optString("identity") : ","
                                + networkJson.optString("identity");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException ends the scan early, but the ids gathered so far are still saved. If no
        // entry matched, an empty string is stored.
        Logger.d("AdColonyZoneIdsHelper", "#saveAllAdColonyIds:" + zoneIds);
        new PrefsHelper(context).putString("adcolony_ad_ids", zoneIds);
    }
}
