/*
 * Contract for the extension component that BridgeManager loads by class name: a service that can
 * be started and stopped, cache and preference lookups, a flag, and event storage whose events can
 * be saved, taken, put back and counted.
 */
package com.brivatix.bridge;

import android.content.Context;

import org.json.JSONArray;

import san.ad.AdData;

public interface ExBridge {
    void startService(Context context);

    void stopService(Context context);

    void clearCache();

    boolean handleRequest(Context context, AdData adStats, boolean largeSize, String action);

    void putEvents(JSONArray actions);

    boolean checkState(String adUnitId, String network, String format);

    String queryPref(String event);

    String queryValue(String fileName);

    String queryCache(String key);

    void setFlag(Boolean value);

    void saveEvent(Context context, String key);

    JSONArray takeEvents();

    int countEvents(Context context, String key);

    void record(String configId);
}
