/*
 * Sends an "Alive_WakeUp" stats event for each wake-up, carrying the portal, the advertising id,
 * an optional cause, and whether this is the first report since the class was loaded.
 */
package com.brivatix.core.worker;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import san.util.ConfigStore;
import san.util.ContextHolder;
import san.base.DeviceUtils;
import san.log.Logger;
import san.stats.StatsManager;

public class WakeUpStats {

    /**
     * This is read once when the class is initialized, through the global context, so a later
     * change to the stored flag only takes effect after a reload.
     */
    private static final boolean ALLOW_STATS = ConfigStore.getBoolean(ContextHolder.getContext(),
            "allow_stats_wakeup", true);

    public static AtomicBoolean coldBootFlag = new AtomicBoolean(false);

    public static void report(Context context, String portal, String cause) {
        if (!ALLOW_STATS || TextUtils.isEmpty(portal)) {
            return;
        }

        // Only the first caller that gets past the early return wins compareAndSet, so exactly one
        // report per loaded class has cold_boot true, even when calls run concurrently.
        boolean isColdBoot = coldBootFlag.compareAndSet(false, true);

        HashMap<String, String> ret = new HashMap<>();
        ret.put("cold_boot", Boolean.toString(isColdBoot));
        ret.put("portal", portal);
        ret.put("gaid", DeviceUtils.getGaid(context));
        if (!TextUtils.isEmpty(cause)) {
            ret.put("cause", cause);
        }
        Logger.d("WakeUpStats", "#onEvent[Alive_WakeUp]  Info = " + ret.toString());
        StatsManager.onEvent(context, "Alive_WakeUp", ret);
    }
}
