/*
 * Runs one background pass: when either flag of the network state pair is true, it syncs
 * configuration, and then it always initializes the bridge and passes a wake-up to the wake-up
 * handler. Both the WorkManager entry point onWork and the scheduler's task fallback reach the
 * same static performWork, with "from" naming the trigger.
 */
package com.brivatix.core.worker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.brivatix.ads.core.ConfigManager;
import com.brivatix.bridge.BridgeHelper;

import san.util.ContextHolder;
import san.util.NetworkUtils;
import san.config.RemoteConfigSync;
import san.wakeup.WakeUpHandler;

public class HighPriorityWork extends MWorker {

    public HighPriorityWork(Context context, WorkerParameters workerParams) {
        super(context, "HighPriority", workerParams);
    }

    private static void notifyBridge(String from) {
        BridgeHelper.init();
        String source = "worker-" + from;
        WakeUpHandler.getInstance().init();
        WakeUpHandler.getInstance().handleWakeUp(source, false);
    }

    private static void syncConfig(String from) {
        String source = "worker-" + from;
        // The "EXIT" trigger skips the context handoff and the ad config sync, so only the remote
        // config fetch runs for it.
        if (!TextUtils.equals(from, "EXIT")) {
            BridgeHelper.setContext(ContextHolder.getContext());
            ConfigManager.getInstance().tryToSyncAdConfig(source);
        }
        RemoteConfigSync.tryToGetConfig(ContextHolder.getContext(), source);
    }

    /**
     * Config is synced only when a mobile or wifi network is connected. The bridge wake-up always
     * runs.
     */
    public static void performWork(Context context, String from) {
        Pair<Boolean, Boolean> networkState =
                NetworkUtils.getNetworkState(context);
        if (networkState.first || networkState.second) {
            syncConfig(from);
        }
        notifyBridge(from);
    }

    @Override
    public ListenableWorker.Result onWork() {
        try {
            // If the input data has no "from" key, null is passed on unchanged, and
            // TextUtils.equals then treats it as not "EXIT".
            String from = getInputData().getString("from");
            performWork(getApplicationContext(), from);
        } catch (Exception ignored) {
        }
        return Result.success();
    }
}
