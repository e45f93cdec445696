/*
 * Static helpers over BridgeManager's lazily loaded bridges, mostly the extension bridge. Each
 * helper fetches the bridge and, when it is absent, does nothing or returns a fixed fallback: null
 * from takeEvents, 0 from countEvents and false from checkState. init() takes its context from
 * ContextHolder, so a context should be stored before it is called.
 */
package com.brivatix.bridge;

import android.content.Context;

import org.json.JSONArray;

import san.init.InitManager;
import san.util.ContextHolder;

public class BridgeHelper extends BridgeManager {
    /**
     * BridgeManager.init with the stored context and the current mediation mode.
     */
    public static void init() {
        // Whatever ContextHolder currently returns is passed unchanged to the SAN bridge's init,
        // together with InitManager's mediation flag.
        init(ContextHolder.getContext(), InitManager.isMediationMode());
    }

    public static void setContext(Context context) {
        // Writes the same store as SanAdSdk's boolean init overloads and notifyConsentStatus, so
        // the last writer wins.
        ContextHolder.setContext(context);
    }

    public static void stop(Context context) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            bridgeExtension.stopService(context);
        }
    }

    public static void saveEvent(Context context, String key) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            bridgeExtension.saveEvent(context, key);
        }
    }

    public static JSONArray takeEvents() {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            return bridgeExtension.takeEvents();
        }
        // Callers must handle null here, which is distinct from an empty array.
        return null;
    }

    public static void setFlag(Boolean value) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            bridgeExtension.setFlag(value);
        }
    }

    public static void putEvents(JSONArray actions) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            bridgeExtension.putEvents(actions);
        }
    }

    public static int countEvents(Context context, String key) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            return bridgeExtension.countEvents(context, key);
        }
        // Zero means either that no events match or that there is no bridge, and callers cannot
        // tell the two apart.
        return 0;
    }

    public static void startService(Context context) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            bridgeExtension.startService(context);
        }
    }

    public static boolean checkState(String adUnitId, String network, String format) {
        ExBridge bridgeExtension = BridgeManager.getExBridge();
        if (bridgeExtension != null) {
            return bridgeExtension.checkState(adUnitId, network, format);
        }
        return false;
    }

    public static void clearActions() {
        ActionBridge actionBridge = BridgeManager.getActionBridge();
        if (actionBridge != null) {
            actionBridge.clearActions();
        }
    }
}
