/*
 * Routes SDK calls to three optional components, the action, extension and SAN bridges. Each is
 * created by reflection from a fixed class name the first time it is needed. Each getter caches
 * the instance in a static field and sets a tried flag after one completed attempt, so a missing
 * or wrong-typed class is not looked up again and later calls get null. The public wrappers turn
 * an absent bridge into a no-op or a fallback value: null, false or an empty string.
 */
package com.brivatix.bridge;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.brivatix.mads.webview.BaseWebAdView;

import java.util.List;

import san.action.ActionRequest;
import san.callback.ActionCallback;
import san.ab.Reflector;
import san.ad.AdData;
import san.event.EventBase;
import san.log.Logger;

public class BridgeManager {
    /**
     * Cached instances; each stays null when its class is missing or does not implement the
     * expected interface.
     */
    private static ActionBridge actionBridge;
    private static ExBridge exBridge;
    private static SanBridge sanBridge;
    /**
     * Set once a load attempt finishes without an exception, so a lookup that came back empty is
     * not repeated.
     */
    private static boolean actionTried;
    private static boolean bridgeTried;
    private static boolean sanTried;


    // Instantiates a bridge implementation by its class name
    private static Object loadBridge(String className) {
        return Reflector.createInstance(className, null, new Class[0]);
    }


    public static void init(Context context, boolean isMediationMode) {
        // Returns without effect when SanServiceImpl cannot be loaded, so the log and sale
        // settings applied by its init are then skipped.
        SanBridge bridge = getSanBridge();
        if (bridge != null) {
            bridge.init(context, isMediationMode);
        }
    }


    public static DownloadListener createDownloadListener(String adm, Context context, WebView webView) {
        ActionBridge actionBridge = getActionBridge();
        if (actionBridge != null) {
            return actionBridge.createDownloadListener(adm, context, webView);
        }
        return null;
    }


    public static void handleAction(ActionRequest types, String event, boolean largeSize, ActionCallback callback) {
        ActionBridge actionBridge = getActionBridge();
        if (actionBridge != null) {
            actionBridge.handleAction(types, event, largeSize, callback);
        }
    }

    public static void record(String configId) {
        ExBridge extension = getExBridge();
        if (extension != null) {
            extension.record(configId);
        }
    }

    public static void removeAction(String event) {
        ActionBridge actionBridge = getActionBridge();
        if (actionBridge != null) {
            actionBridge.removeAction(event);
        }
    }

    public static boolean handleRequest(Context context, AdData adStats, boolean largeSize, String action) {
        ExBridge extension = getExBridge();
        if (extension != null) {
            return extension.handleRequest(context, adStats, largeSize, action);
        }
        return false;
    }

    public static void sendAction(String event, String msg) {
        ActionBridge actionBridge = getActionBridge();
        if (actionBridge != null) {
            actionBridge.sendAction(event, msg);
        }
    }

    public static void handleEvent(Context context, EventBase event) {
        ActionBridge actionBridge = getActionBridge();
        if (actionBridge != null) {
            actionBridge.handleEvent(context, event);
        }
    }

    public static void clearCache() {
        ExBridge extension = getExBridge();
        if (extension != null) {
            extension.clearCache();
        }
    }

    public static String queryCache(String key) {
        ExBridge extension = getExBridge();
        if (extension != null) {
            return extension.queryCache(key);
        }
        // The three query methods fall back to an empty string, not null, so callers cannot tell a
        // missing bridge from an empty stored value.
        return "";
    }

    public static String queryPref(String key) {
        ExBridge extension = getExBridge();
        if (extension != null) {
            return extension.queryPref(key);
        }
        return "";

    }

    public static String queryValue(String fileName) {
        ExBridge extension = getExBridge();
        if (extension != null) {
            return extension.queryValue(fileName);
        }
        return "";
    }


    public static void setMediationMode(boolean isMediation) {
        SanBridge sanBridge = getSanBridge();
        if (sanBridge != null) {
            sanBridge.setMediationMode(isMediation);
        }
    }

    public static void sendAdEvent(AdData adStats, List<String> adUnitIds) {
        SanBridge sanBridge = getSanBridge();
        if (sanBridge != null) {
            sanBridge.sendAdEvent(adStats, adUnitIds);
        }
    }


    public static BaseWebAdView createWebFormat(Context context) {
        SanBridge sanBridge = getSanBridge();
        if (sanBridge != null) {
            return sanBridge.createWebFormat(context);
        }
        return null;

    }

    public static void updateAdState(AdData adStats) {
        SanBridge sanBridge = getSanBridge();
        if (sanBridge != null) {
            sanBridge.updateAdState(adStats);
        }
    }

    public static void syncWork(boolean isMediationMode, String adm) {
        SanBridge sanBridge = getSanBridge();
        if (sanBridge != null) {
            sanBridge.syncWork(isMediationMode, adm);
        }
    }


    protected static ExBridge getExBridge() {
        try {
            // Checking both conditions makes the reflective lookup stop after one completed
            // attempt. For example, if ExServiceImpl is absent, the first call sets bridgeTried
            // and returns null, and every later call returns null without reflection.
            if (exBridge == null && !bridgeTried) {
                Object object = loadBridge("com.brivatix.bridge.ExServiceImpl");
                if (object instanceof ExBridge) {
                    exBridge = (ExBridge) object;
                }
                // Set whether or not the instanceof check passed; it is skipped only when
                // loadBridge throws, in which case the catch returns null and the next call tries
                // again.
                bridgeTried = true;
            }
            return exBridge;
        } catch (Exception e) {
            Logger.error(BridgeManager.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Public, unlike the other two getters, so code outside this class can reach the action bridge
     * directly.
     */
    public static ActionBridge getActionBridge() {
        try {
            if (actionBridge == null && !actionTried) {
                Object object = loadBridge("com.brivatix.bridge.ActionServiceImpl");
                if (object instanceof ActionBridge) {
                    actionBridge = (ActionBridge) object;
                }
                actionTried = true;
            }
            return actionBridge;
        } catch (Exception e) {
            Logger.error(BridgeManager.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Private, so outside code reaches the SAN bridge only through the wrappers here, such as
     * init, sendAdEvent and syncWork.
     */
    private static SanBridge getSanBridge() {
        try {
            if (sanBridge == null && !sanTried) {
                Object object = loadBridge("com.brivatix.bridge.SanServiceImpl");
                if (object instanceof SanBridge) {
                    sanBridge = (SanBridge) object;
                }
                sanTried = true;
            }
            return sanBridge;
        } catch (Exception e) {
            Logger.error(BridgeManager.class.getSimpleName(), e);
            return null;
        }

    }


}
