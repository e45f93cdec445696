/*
 * Base for the package's WorkManager workers. The constructor stores the context globally and
 * keeps a portal label. The final doWork reports a wake-up, runs the subclass's onWork, and then
 * logs and reports a "BG_Worker" stat with the portal, trigger, tags and foreground state.
 */
package com.brivatix.core.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brivatix.ads.CommonActivityLifecycle;

import java.util.HashMap;

import san.util.ContextHolder;
import san.log.Logger;
import san.stats.StatsManager;

public abstract class MWorker extends Worker {

    private final String portal;

    public MWorker(Context context, String portal, WorkerParameters workerParams) {
        super(context, workerParams);
        // The global context is set here, before doWork can load WakeUpStats, whose static flag is
        // read through that holder.
        ContextHolder.setContext(context);
        this.portal = portal;
    }

    public abstract Result onWork();

    private void reportStats(Context context, String portal, String from) {
        try {
            HashMap<String, String> info = new HashMap<>();
            // 模块标识
            info.put("portal", portal);
            // 任务引发方
            info.put("from", from);
            // 任务标识
            info.put("tags", getTags().toString());
            // 是否在前台
            info.put("foreground", String.valueOf(!CommonActivityLifecycle.getInstance().isAppInBackground()));
            Logger.d("BG_Worker", info.toString());
            StatsManager.onEvent(context, "BG_Worker", info);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public final Result doWork() {
        String from = getInputData().getString("from");
        // The wake-up is reported before onWork, with portal "job_scheduler" and the input "from"
        // as its cause.
        WakeUpStats.report(getApplicationContext(), "job_scheduler", from);
        Result result = onWork();
        // Stats are sent only after onWork returns, so an exception thrown by onWork skips them;
        // failures inside reportStats are swallowed.
        reportStats(getApplicationContext(), portal, from);
        return result;
    }
}
