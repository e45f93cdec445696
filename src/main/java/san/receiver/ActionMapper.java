/*
 * Translates raw Android broadcast action strings into the short event names that GlobalReceiver
 * switches on. Any action not listed here passes through unchanged.
 */
package san.receiver;

import android.content.Intent;

// simplify some event name or which need to be processed
public class ActionMapper {

    /**
     * A String switch throws NullPointerException on a null action, so callers must reject null
     * first, as GlobalReceiver does. For example, "android.intent.action.SCREEN_ON" comes back as
     * "ScreenOn".
     */
    public static String toEventName(String action) {
        switch (action) {
            case "android.net.wifi.STATE_CHANGE":
                return "NetWorkStateChanged";
            case "android.net.wifi.WIFI_STATE_CHANGED":
                return "WifiStateChanged";
            case "android.net.conn.CONNECTIVITY_CHANGE":
                return "Connectivity";
            case "android.intent.action.PACKAGE_REPLACED":
                return "PackageReplaced";
            case "android.intent.action.PACKAGE_ADDED":
                return "PackageAdded";
            case "android.intent.action.PACKAGE_REMOVED":
                return "PackageRemoved";
            case Intent.ACTION_USER_PRESENT:
                return "UserPresent";
            case Intent.ACTION_POWER_CONNECTED:
                return "PowerConnected";
            case Intent.ACTION_SCREEN_ON:
                return "ScreenOn";
            case Intent.ACTION_SCREEN_OFF:
                return "ScreenOff";
            case Intent.ACTION_MEDIA_UNMOUNTED:
                return "Unmounted";
            case Intent.ACTION_MEDIA_MOUNTED:
                return "Mounted";
            // Unlisted actions, such as the Wi-Fi scan-results action that GlobalReceiver
            // registers, come back as the raw string and match no named case downstream.
            default:
                return action;
        }
    }
}
