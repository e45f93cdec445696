/*
 * Drives a placement's load in mediation mode with timers posted to a Handler on a background
 * HandlerThread from LayerLoaderCache, or on the main looper when that thread is missing or dead.
 * The first doLoad of a cycle arms an overall timeout (message 15) and a repeating wait timer
 * (message 5); later calls arm only a delayed retry (message 0). Every timer ends in retry, and
 * the timeout releases the strategy first. isAllFinished judges completion from the order of ready
 * items, and shouldBreak runs header bidding once per cycle: it loads the anchor item with the
 * other bidders' parameters while a registry listener feeds bid results into the strategy.
 * resetState and onDestroy cancel the timers and unregister that listener.
 */
package com.brivatix.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import san.aa.BidConfig;
import san.aa.BidConfigRegistry;
import san.bidding.BidParams;
import san.loader.LoaderManager;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.log.Logger;
import san.u.LayerLoaderCache;

public class AdMediationModeLoaderManager extends BaseAdLoaderManager {

    /**
     * Handler callbacks may run on either the background thread or the main thread, depending on
     * that thread's state at construction.
     */
    private final Handler handler;
    /**
     * Set by the first shouldBreak of a cycle; only resetState and onDestroy clear it.
     */
    private final AtomicBoolean hbFired = new AtomicBoolean(false);
    private final AtomicBoolean loadStarted = new AtomicBoolean(false);
    private BidConfigRegistry.Listener hbConfigListener;

    public AdMediationModeLoaderManager(Context context, String placementId) {
        super(context, placementId);
        final HandlerThread handlerThread = LayerLoaderCache.getInstance().getBgHandlerThread();
        Looper looper;
        if (handlerThread == null || !handlerThread.isAlive()) {
            looper = Looper.getMainLooper();
        } else {
            looper = handlerThread.getLooper();
        }
        handler = new MediationLoaderHandler(this, looper);
    }

    /**
     * The running index is either -1 or at most i, so this is false only for the first running
     * item itself. Every other item with delay-time restrictions is skipped by the caller.
     */
    private boolean hasRestrictionAhead(int firstRunningIndex, int i, AdInfo adInfo) {
        boolean hasRestrictions = firstRunningIndex < i && adInfo.hasDelayTimeRestrictions();
        if (hasRestrictions) {
            Logger.d("SANAd.LoaderManager.M", "#checkHasFinished hasRestrictions:" + adInfo.getSpotId() + ",i=" + i);
        }
        return hasRestrictions;
    }

    /**
     * Takes pending header-bidding items, other than the anchor, that have not yet won a bid. It
     * returns their parameters as a JSON array string, or an empty string when none qualify.
     */
    private String buildHeaderBiddingParams() {
        JSONArray jsonArray = new JSONArray();
        for (AdInfo adInfo : strategy.getPendingItems()) {
            if (adInfo.isAnchorItem()) {
                continue;
            }
            if (!adInfo.isHeaderBidding()) {
                continue;
            }
            if (adInfo.hasHBSucceed()) {
                continue;
            }
            BidParams hbParams = adInfo.buildParams(strategy.getPosId());
            if (hbParams != null && hbParams.toJson() != null) {
                jsonArray.put(hbParams.toJson());
            }
        }
        return jsonArray.length() > 0 ? jsonArray.toString() : "";
    }

    private void removeHbConfigListener() {
        if (hbConfigListener != null) {
            BidConfigRegistry.getInstance().removeListener(hbConfigListener);
            hbConfigListener = null;
        }
    }

    /**
     * Clears any queued message of the same kind, so at most one of each is pending. Message 15
     * waits getTimeout() and the rest wait getDelayTime(). A delay of zero or less posts nothing,
     * so message 0 is a delayed retry rather than an immediate one.
     */
    private void scheduleMessage(int what) {
        if (finished.get()) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (strategy == null) {
            return;
        }
        handler.removeMessages(what);
        long timeout = what == 15 ? strategy.getTimeout() : strategy.getDelayTime();
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(what, timeout);
        }
    }

    /**
     * Earlier message-20 posts are not cleared here, so repeated calls can queue several retries.
     */
    @Override
    protected void onDelay(long interval) {
        if (finished.get()) {
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(20, interval);
    }

    @Override
    protected boolean isAllFinished() {
        if (strategy == null) {
            return true;
        }
        if (strategy.isLoadDone()) {
            return true;
        }

        if (strategy.isWaitingAnchor()) {
            return false;
        }
        // Scans items in list order. firstIdleIndex records the first idle item,
        // topFirstRunningIndex the first running one. The scan stops at the first item that
        // succeeded.
        int firstIdleIndex = -1;
        int topFirstRunningIndex = -1;
        int topHasWinnerIndex = -1;
        List<AdInfo> readyItems = strategy.getReadyItems();
        for (int i = 0; i < readyItems.size(); i++) {
            AdInfo adInfo = readyItems.get(i);
            if (adInfo == null) {
                continue;
            }
            // Only the first idle item is recorded and skipped; later idle items go on to the
            // restriction and success checks.
            if (adInfo.isIdle() && firstIdleIndex == -1) {
                firstIdleIndex = i;
                continue;
            } else if (adInfo.isRunning() && topFirstRunningIndex == -1) {
                Logger.d("SANAd.LoaderManager.M", "#checkHasFinished topFirstRunningIndex:" + i);
                topFirstRunningIndex = i;
            }

            if (hasRestrictionAhead(topFirstRunningIndex, i, adInfo)) {
                continue;
            }
            if (adInfo.hasSucceed()) {
                topHasWinnerIndex = i;
            }
            if (topHasWinnerIndex >= 0) {
                break;
            }
        }
        // A winner counts when no item was idle, when the first item was idle, or when it sits at
        // or before the first idle item. For example, idle at 2 and winner at 4 fails, leaving the
        // base check to decide, while idle at 0 and winner at 3 returns true.
        if (topHasWinnerIndex >= 0
                && (firstIdleIndex <= 0 || topHasWinnerIndex <= firstIdleIndex)
        ) {
            if (Logger.isDebugEnabled()) {
                Logger.d("SANAd.LoaderManager.M", String.format("%s hasFinished cause hasWinner %s"
                        , getTag(), readyItems.get(topHasWinnerIndex)));
            }
            return true;
        }
        return super.isAllFinished();
    }

    protected void fastFinish() {
        if (strategy != null) {
            strategy.release();
        }
    }

    @Override
    protected boolean shouldBreak() {
        Logger.d("SANAd.LoaderManager.M", String.format("%s fireHeaderBidding", strategy == null ? "NULL PlacementStrategy" : strategy.getPosId()));
        // The flag flips before the strategy checks, so a call with no strategy or no pending
        // items still uses up this cycle's single attempt.
        if (!hbFired.compareAndSet(false, true)) {
            return false;
        }
        if (strategy == null
                || strategy.getPendingItems().isEmpty()
        ) {
            return false;
        }
        // Posts a retry once the anchor timeout elapses, whether or not the anchor load below
        // happens.
        onDelay(strategy.getAnchorTimeOut());
        // Reads strategy at callback time and ignores results once it is null.
        hbConfigListener = new BidConfigRegistry.Listener() {
            @Override
            public void updateHBConfig(List<BidConfig> hbBidResults) {
                LoaderManager strategy = AdMediationModeLoaderManager.this.strategy;
                if (strategy != null) {
                    strategy.fillHeaderBidding(hbBidResults);
                }
            }
        };
        BidConfigRegistry.getInstance().addListener(hbConfigListener);
        // With no winner, the listener stays registered until removeHbConfigListener runs.
        AdInfo adInfo = strategy.getAnchorItem();
        if (adInfo == null) {
            return false;
        }
        adInfo.setPassengerHBParams(buildHeaderBiddingParams());
        loadItem(adInfo);
        return true;
    }

    /**
     * If super.doLoad throws, no timer is armed and loadStarted keeps its value.
     */
    @Override
    protected void doLoad() throws AdError {
        super.doLoad();
        if (loadStarted.compareAndSet(false, true)) {
            scheduleMessage(15);
            scheduleMessage(5);
        } else {
            scheduleMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        // Queued timers are cancelled before the base teardown runs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        hbFired.set(false);
        removeHbConfigListener();
    }

    @Override
    protected void resetState() {
        super.resetState();
        hbFired.set(false);
        // Both flags are cleared, so the next loadAd rearms the timers and header bidding can fire
        // again; the listener it registered goes first.
        loadStarted.set(false);
        removeHbConfigListener();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns 2000 when the config is empty, cannot be parsed, or has no key named after this ad
     * format. When that key exists, it returns the top-level time value rather than anything under
     * the key. For example, {"X":1,"time":1500} gives 1500 for a format named X and 2000 for any
     * other.
     */
    @Override
    protected long getRetryInterval() {
        String fastReturnConfig = ConfigStore.getString(ContextHolder.getContext(), "ad_fast_return_config");
        if (TextUtils.isEmpty(fastReturnConfig)) {
            return 2000;
        }
        try {
            JSONObject fastJson = new JSONObject(fastReturnConfig);
            if (fastJson.has(adFormat.getName())) {
                return fastJson.optLong("time", 2000);
            }
        } catch (Exception e) {
            Logger.e("SANAd.LoaderManager.M", e);
        }
        return 2000;
    }

    /**
     * Holds the manager weakly, so queued messages do nothing once it has been collected.
     */
    static class MediationLoaderHandler extends Handler {

        private final WeakReference<AdMediationModeLoaderManager> managerRef;

        MediationLoaderHandler(AdMediationModeLoaderManager manager, Looper looper) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                // load timed out: finish with what is available
                case 15: {
                    if (managerRef != null && managerRef.get() != null) {
                        AdMediationModeLoaderManager manager = managerRef.get();
                        if (Logger.isDebugEnabled()) {
                            long cost = manager.strategy == null
                                    ? -1 : System.currentTimeMillis() - manager.strategy.getStartTime();
                            Logger.d("SANAd.LoaderManager.M", manager.getTag() + " TimeOut, will fast finish on " + cost);
                        }
                        // Marks the strategy finished, so isAllFinished returns true from then
                        // on.
                        manager.fastFinish();
                        manager.retry();
                    }
                    break;
                }
                // reschedules itself, then falls through to a load attempt
                case 5: {
                    if (managerRef != null && managerRef.get() != null) {
                        // Re-arms itself, so the wait timer repeats every delay time until the
                        // load finishes or the strategy is gone.
                        managerRef.get().scheduleMessage(5);
                    }
                    Logger.d("SANAd.LoaderManager.M", "AD_TIMER_WAIT_LOAD");
                }
                case 0: {
                    if (managerRef != null && managerRef.get() != null) {
                        managerRef.get().retry();
                    }
                    break;
                }
                // Posted by onDelay, including the anchor timeout set in shouldBreak.
                case 20:
                    Logger.d("SANAd.LoaderManager.M", "AD_TIMER_WAIT_LOAD");
                    if (managerRef != null && managerRef.get() != null) {
                        managerRef.get().retry();
                    }
                    break;
            }
        }
    }
}
