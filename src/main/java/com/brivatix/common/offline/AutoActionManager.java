/*
 * Defers an ad's click action until the app has a resumed activity and the device is online, then
 * runs it automatically. tryAutoAction checks the config gates and calls register. register
 * installs lifecycle callbacks that keep isResumed current, records startTime and starts a
 * one-second poll on a background HandlerThread. Each poll either runs doAutoAction, schedules
 * itself again, or calls release once the configured timeout has passed. doAutoAction and
 * runDefaultAction open the target, report the result with the time elapsed since startTime, and
 * release.
 */
package com.brivatix.common.offline;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import san.action.ActionInfo;
import san.action.AdLinkOpener;
import san.ad.AdData;
import san.bg.ImpressionReporter;
import san.config.AutoActionConfig;
import san.log.Logger;
import san.stats.AdStats;
import san.util.AppStarter;
import san.util.ContextHolder;
import san.util.NetworkUtils;
import san.util.UrlUtils;

public class AutoActionManager {

    private Context context;
    private ActionInfo actionInfo;
    /**
     * Updated by every activity in the app, so it reflects only the most recent resume or pause
     * event.
     */
    private boolean isResumed = false;
    private boolean isGpAction;
    /**
     * Stays 0 until register runs, and the online branch of checkAutoAction refuses to act while
     * it is 0.
     */
    private long startTime = 0;
    private CheckHandler checkHandler = null;
    private HandlerThread handlerThread;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AutoActionManager instance;
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            isResumed = true;
            Logger.d("AD.AutoAction", "onActivityResumed : " + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            isResumed = false;
            Logger.d("AD.AutoAction", "onActivityPaused : " + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Bound to handlerThread's looper, so checkAutoAction and the action it triggers run on that
     * background thread, not the main thread.
     */
    class CheckHandler extends Handler {

        CheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkAutoAction();
            }
        }
    }

    private void startCheckTimer() {
        try {
            // A new thread is started only when there is none or the old one has died. Otherwise
            // repeated registrations reuse the same thread.
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new HandlerThread("LayerAdLoader.BgHandlerThread");
                handlerThread.start();
            }
            if (checkHandler == null) {
                checkHandler = new CheckHandler(handlerThread.getLooper());
            }
            // Message 1 is the only one CheckHandler acts on. Any failure while setting up the
            // thread or handler is silently dropped, so no poll is scheduled.
            checkHandler.sendEmptyMessageDelayed(1, 1000);
        } catch (Throwable e) {
        }
    }

    private void stopCheckTimer() {
        if (checkHandler != null) {
            // Only pending polls are cancelled; the HandlerThread itself keeps running.
            checkHandler.removeMessages(1);
        }
    }

    private void checkAutoAction() {
        if (checkHandler == null) {
            return;
        }
        Pair<Boolean, Boolean> pair = NetworkUtils.getNetworkState(ContextHolder.getContext());
        // Either network flag counts as connected. While no activity is resumed or the device is
        // offline, this re-polls every second until the timeout, then releases.
        if (isResumed && (pair.first || pair.second)) {
            // With a 30000 ms timeout and registration at time T, being online and resumed at
            // T+12000 runs the action. The same state at T+31000 releases without acting.
            if (startTime != 0 && (System.currentTimeMillis() - startTime) < AutoActionConfig.getAutoActionTimeout()) {
                doAutoAction();
            } else {
                release();
            }
        } else if (System.currentTimeMillis() - startTime < AutoActionConfig.getAutoActionTimeout()) {
            checkHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            release();
        }

    }

    public static AutoActionManager getInstance() {
        if (instance == null) {
            synchronized (AutoActionManager.class) {
                if (instance == null) {
                    instance = new AutoActionManager();
                }
            }
        }
        return instance;
    }

    private AutoActionManager() {

    }

    /**
     * The earlier poll is stopped first so a previous registration cannot keep polling.
     * Unregistering before registering keeps the callbacks from being added twice.
     */
    private void register(Context context, ActionInfo actionInfo, boolean isGpAction) {
        stopCheckTimer();
        // The cast requires ContextHolder to hold the Application itself, not an Activity.
        Application application = (Application) ContextHolder.getContext();
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        this.actionInfo = actionInfo;
        this.isGpAction = isGpAction;
        recordStartTime();
        startCheckTimer();
        // Set after the timer starts, which is fine because the first poll fires a second later.
        this.context = context;
    }

    private void recordStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    private void doAutoAction() {
        try {
            if (actionInfo == null) {
                return;
            }
            AdData adData = actionInfo.adData;
            String target;
            // A null or empty url falls back to defaultUrl, which is also passed to the opener as
            // its fallback.
            if (TextUtils.isEmpty(actionInfo.url)) {
                target = actionInfo.defaultUrl;
            } else {
                target = actionInfo.url;
            }

            // The hosting Activity is closed before the target is opened.
            if (context != null && context instanceof Activity) {
                ((Activity) context).finish();
            }

            Logger.d("AD.AutoAction", "doAutoAction  : " + actionInfo.toString());
            if (isGpAction) {
                String destUrl = UrlUtils.normalizeUrl(target);
                // The click is reported with the ad's bid; the action report below carries the
                // trigger "auto".
                if (adData != null) {
                    ImpressionReporter.reportClick(adData, adData.getHBResultData());
                }
                AdLinkOpener.openUrl(destUrl, adData, actionInfo.defaultUrl);
            } else {
                // For non-GP actions, type 2 opens the system browser. All other types go through
                // AdLinkOpener with the raw target.
                if (actionInfo.actionType == 2) {
                    AppStarter.startBrowser(ContextHolder.getContext(), target, true);
                } else {
                    AdLinkOpener.openUrl(target, actionInfo.adData, actionInfo.defaultUrl);
                }
            }

            // This changes the caller's ActionInfo object itself, not a copy.
            actionInfo.triggerType = "auto";
            reportAction(actionInfo);
            release();
        } catch (Exception e) {
            Logger.d("AD.AutoAction", "#doAutoAction exception = " + e.getMessage());
        }
    }

    /**
     * Runs the GP action at once, without waiting for the network check.
     *
     * @param actionInfo action to run
     */
    public void runDefaultAction(ActionInfo actionInfo) {
        // Unlike doAutoAction, this ignores isGpAction and always takes the GP path. It does not
        // finish the hosting activity.
        if (actionInfo == null) {
            return;
        }
        try {
            AdData adData = actionInfo.adData;
            String target;
            if (TextUtils.isEmpty(actionInfo.url)) {
                target = actionInfo.defaultUrl;
            } else {
                target = actionInfo.url;
            }
            Logger.d("AD.AutoAction", "doGpActionDefault  : " + actionInfo.toString());
            String destUrl = UrlUtils.normalizeUrl(target);
            if (adData != null) {
                ImpressionReporter.reportClick(adData, adData.getHBResultData());
            }
            AdLinkOpener.openUrl(destUrl, adData, actionInfo.defaultUrl);
            actionInfo.triggerType = "auto";
            reportAction(actionInfo);
            release();
        } catch (Exception e) {
            Logger.d("AD.AutoAction", "#doAutoAction exception = " + e.getMessage());
        }
    }

    private void reportAction(ActionInfo actionInfo) {
        // The elapsed time counts from the last register call, not from when this action ran.
        AdStats.reportActionResult(1, actionInfo.triggerType, actionInfo.adData, "offline",
                System.currentTimeMillis() - startTime);
    }

    /**
     * Clears only the context; actionInfo, startTime and the HandlerThread are kept. Calling it
     * again just repeats the unregister and the message removal.
     */
    public void release() {
        Logger.d("AD.AutoAction", "remove check auto action msg  : " + (System.currentTimeMillis() - startTime));
        stopCheckTimer();
        Application application = (Application) ContextHolder.getContext();
        application.unregisterActivityLifecycleCallbacks(activityCallbacks);
        this.context = null;
    }

    /**
     * Starts watching for the network to come back if auto action is enabled
     * for this kind of action; the action then runs once an activity is resumed.
     *
     * @param context    context
     * @param actionInfo action to run
     * @param fromGp     whether the action goes to GP
     */
    public void tryAutoAction(Context context, ActionInfo actionInfo, boolean fromGp) {
        // An action is registered in three cases: GP actions when GP auto action is enabled, type
        // 3 when isAutoActionEnabled(false) holds, and type 2 when isAutoActionEnabled(true)
        // holds. For a non-GP call, actionInfo must be non-null because its actionType is read.
        if ((fromGp && AutoActionConfig.isGpAutoActionEnabled())
                || (3 == actionInfo.actionType && AutoActionConfig.isAutoActionEnabled(false))
                || (2 == actionInfo.actionType && AutoActionConfig.isAutoActionEnabled(true))) {
            register(context, actionInfo, fromGp);
        }
    }

}
