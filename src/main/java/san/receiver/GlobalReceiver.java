/*
 * Registers one shared broadcast receiver for network, power, screen, storage and package
 * broadcasts, and turns each received action into a stats session. register builds three filters
 * and keeps the receiver in a static field so that unregister can detach it later. onReceive maps
 * the action through ActionMapper and reports either "broadcast_net_changed" or
 * "broadcast_user_action" to StatsManager.onSession. Other actions are only logged.
 */
package san.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import san.util.ContextHolder;
import san.log.Logger;
import san.stats.StatsManager;

public class GlobalReceiver extends BroadcastReceiver {

    /**
     * Shared by register and unregister; null means nothing is registered through this class.
     */
    private static GlobalReceiver instance;

    /**
     * Unregister receiver
     */
    public static void unregister(final Context context) {

        // With no context or no registered instance there is nothing to detach, so the call does
        // nothing.
        if (context == null || instance == null) {

            return;
        }

        context.unregisterReceiver(instance);
        // Clearing the field makes a repeated unregister a no-op.
        instance = null;
    }

    /**
     * Register receiver
     */
    public static void register(Context context) {

        // Exceptions from building the filters or registering are caught and dropped, so register
        // never throws. instance may already be set when a later registerReceiver call fails.
        try {
            // Prepare intent filter for actions
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            // Media broadcasts carry a file: URI, and an IntentFilter with no data scheme only
            // matches intents without data, so these actions need their own filter with scheme
            // "file".
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addDataScheme("file");
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);

            // Package broadcasts carry a package: URI, so they likewise need a filter with the
            // "package" scheme.
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addDataScheme("package");
            packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

            // One object is registered against all three filters, so a single unregisterReceiver
            // call removes every registration.
            instance = new GlobalReceiver();
            context.registerReceiver(instance, intentFilter);
            context.registerReceiver(instance, mediaFilter);
            context.registerReceiver(instance, packageFilter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        Logger.info("GlobalReceiver", "onReceive:" + action);
        // The null case was handled above, so this only rejects an empty action string.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The mapped name is compared, not the raw action. A raw action must therefore be known to
        // ActionMapper to reach a case; Wi-Fi scan results, for example, fall to default.
        switch (ActionMapper.toEventName(action)) {
            case "WifiStateChanged":
            case "NetWorkStateChanged":
            case "Connectivity":
                // The context comes from ContextHolder rather than from the context passed to
                // onReceive.
                StatsManager.onSession(ContextHolder.getContext(),
                        "broadcast_net_changed");
                break;
            case "PackageAdded":
            case "PackageRemoved":
            case "PackageReplaced":
            case "UserPresent":
            case "PowerConnected":
            case "ScreenOn":
            case "ScreenOff":
            case "Mounted":
            case "Unmounted":
                StatsManager.onSession(ContextHolder.getContext(),
                        "broadcast_user_action");
                break;

            default:
                break;
        }
    }

}
