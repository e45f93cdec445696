/*
 * Coordinates one placement's ad request across the items of a LoaderManager strategy: it starts
 * item adapters, gathers their success and error callbacks, and hands a single result to an
 * outside observer. startLoad obtains the strategy and checks placement capping and pacing. doLoad
 * and loadNextItems then start idle items through loadItem, which builds each adapter by
 * reflection and runs it on a background task. Every adapter reports to innerListener, whose
 * callbacks funnel into triggerCallback. That method either starts further items or, once
 * isAllFinished holds, marks the load finished, notifies the observer on the UI thread and tears
 * down. The atomic flags, cleared by resetState, limit each load to one notification and hold back
 * destruction until that notification has run.
 */
package com.brivatix.ads.core;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.AdSize;
import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.base.SANBaseAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import san.ab.Reflector;
import san.ac.AdCapping;
import san.ac.AdControlManager;
import san.ac.AdPacing;
import san.funnel.AdStatsReporter;
import san.loader.LoaderManager;
import san.log.Logger;

public abstract class BaseAdLoaderManager {

    // 标记是否各广告商已经返回了广告填充结果
    protected final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Set on the UI thread inside notifyObserver; onDestroy refuses to tear down until it is true.
     */
    private final AtomicBoolean observerNotified = new AtomicBoolean(false);
    /**
     * Records an onDestroy call that arrived before the observer was notified, so notifyObserver's
     * finally block can replay it.
     */
    private final AtomicBoolean destroyRequested = new AtomicBoolean(false);
    /**
     * True until the first tryStartLoad call, which alone moves the cached ad's spot to the front
     * and delivers it with fastReturn set.
     */
    private final AtomicBoolean startPending = new AtomicBoolean(true);

    /**
     * Read only by decodeString, which walks it from a computed offset.
     */
    public static final byte[] ENCODED_BYTES = new byte[]{67, 32, -81, 79, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4};
    public static final int DECODE_KEY = 69;
    /**
     * Listener given to every adapter; created by initListener and set to null by onDestroy, after
     * which onLoadError and deliverResult skip it.
     */
    protected IAdListener.AdLoadInnerListener innerListener;
    protected final Context context;
    /**
     * Null before startLoad and again after the final teardown in triggerCallback; most methods
     * treat null as "nothing left to load".
     */
    protected LoaderManager strategy;
    protected AdLoadStrategy.AdLoadTiming loadTiming = AdLoadStrategy.AdLoadTiming.DEFAULT;
    protected String placementId;
    protected boolean pendingDestroy;
    protected AdFormat adFormat;
    protected AdSize adSize;
    protected AtomicBoolean loading = new AtomicBoolean(false);
    protected Map<String, String> extras;
    /**
     * Outside listener set through setAdListener; it receives at most one result per load, via
     * notifyObserver.
     */
    private IAdListener.AdLoadInnerListener observer;
    /**
     * Set by doLoad only while zero, so it keeps the first start time across retries; used for
     * duration logs.
     */
    private long loadStartTime;
    private long lastCallbackTime = 0; // 记录最后一次跳转的时间
    /**
     * Best ad seen so far; volatile because adapter callbacks write it while other threads read
     * it.
     */
    private volatile AdWrapper resultAd;

    public BaseAdLoaderManager(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Routes the error into innerListener, so it reaches triggerCallback like any adapter error;
     * nothing happens once innerListener is null.
     */
    protected void onLoadError(AdError adError) {
        Logger.debug("BaseAdLoaderManager", String.format("%s #onAdLoadError %s", getTag(), adError));
        if (innerListener != null) {
            innerListener.onAdLoadError(adError);
        }
    }

    /**
     * Serialized with loadNextItems and doLoad. While items are still running, a callback that
     * arrives less than 50 ms after the last accepted one waits out the rest of those 50 ms. For
     * example, callbacks at 1000 and 1030 ms: the second runs at 1050.
     */
    private synchronized void triggerCallback(AdWrapper result, AdError error) {
        // Items are still open, so this callback starts more items instead of finishing the load.
        if (!isAllFinished()) {
            long startTime = System.currentTimeMillis();
            long elapsed = (startTime - lastCallbackTime);
            if (elapsed < 50) {
                // The delayed task calls this same method, so isAllFinished is checked again; if
                // everything finished meanwhile, it goes straight to the final block.
                TaskHelper.getInstance().run(new Task(50 - elapsed) {
                    @Override
                    public void execute() {
                        triggerCallback(result, error);
                    }
                });
                return;
            }

            Logger.debug("BaseAdLoaderManager", String.format(
                    "%s#triggerOnSpotCallback will start next item with adError = %s",
                    getTag(), error));
            lastCallbackTime = startTime;

            // A successful item passes its remaining delay to onDelay, a hook that does nothing in
            // this class.
            if (result != null) {
                onDelay(result.getAdInfo().getRemainedDelayTime());
            }
            try {
                // doLoad may call deliver, which loops back into this method through
                // innerListener.
                doLoad();
            } catch (AdError loadError) {
                onLoadError(loadError);
            }
            return;
        }

        // compareAndSet lets only one callback run the final block, even when several find every
        // item finished.
        if (finished.compareAndSet(false, true)) {
            if (resultAd != null && resultAd.isFastReturn()) {
                Logger.debug("BaseAdLoaderManager", String.format("%s has FastReturn load of placement",
                        getTag()));
            } else {
                Logger.debug("BaseAdLoaderManager", String.format(
                        "%s has finished load of placement %s", getTag(),
                        resultAd != null ? "with CachedAd" : "with no result"));
            }

            if (null != strategy) {
                // State 2 when an ad exists and 3 otherwise, the same values startLoad and
                // loadNextItems use for success and failure.
                strategy.setState(resultAd != null ? 2 : 3);
            }
            // The placement is removed from the strategy cache and the factory registry before the
            // observer is notified.
            san.u.LayerLoaderCache.getInstance().remove(placementId);
            AdLoaderManagerFactory.removeAdLoaderManager(placementId, false);
            notifyObserver(resultAd, error);
            // Start-load timings report a start-load event in addition to the request-handle stats
            // sent for every load.
            if (isStartLoad(loadTiming)) {
                AdStatsReporter.collectAdStartLoad(strategy, resultAd,
                        null != resultAd ? 1 : 0, null);
            }
            AdStatsReporter.collectAdRequestHandle(strategy, null != resultAd ? 1 : 0,
                    resultAd, null);
        }

        // Also runs on callbacks after the load finished: teardown waits until the strategy has no
        // unfinished items, and onDestroy is held back if the UI-thread notification has not run
        // yet.
        if (null != strategy && !strategy.hasUnfinishedItems()) {
            Logger.debug("BaseAdLoaderManager", String.format(
                    "%s has finished of placement and all item step into death", getTag()));
            // A fast-return result skips the load-handle stats.
            if (resultAd == null || !resultAd.isFastReturn()) {
                AdStatsReporter.collectAdLoadHandleEx(strategy);
            }
            loadTiming = AdLoadStrategy.AdLoadTiming.DEFAULT;
            strategy = null;
            pendingDestroy = true;
            onDestroy();
        }
    }

    /**
     * The listener is built once; later calls keep it, and the flags are then cleared by
     * resetState in startLoad.
     */
    private void initListener() {
        if (innerListener != null) {
            return;
        }

        finished.set(false);
        observerNotified.set(false);
        innerListener = new IAdListener.AdLoadInnerListener() {

            // Logs per-item timing; a result from an anchor item moves the strategy to ready.
            private void logCallback(AdInfo item, AdError error) {
                Logger.debug("BaseAdLoaderManager",
                        item.getDetailId() + "#checkAnchor(callback) duration = " + (System
                                .currentTimeMillis() - loadStartTime) + " " + (error == null ?
                                "succeed" : error));
                if (item.isAnchorItem() && strategy != null) {
                    strategy.moveToReady();
                }
            }

            @Override
            public void onAdLoadError(AdError error) {
                // Placement-level errors, including those from onLoadError, reach triggerCallback
                // with no result.
                triggerCallback(null, error);
            }

            @Override
            public void onAdLoadError(AdInfo info, AdError error) {
                logCallback(info, error);
                super.onAdLoadError(info, error);
            }

            @Override
            public void onAdLoaded(AdInfo info, AdWrapper result) {
                logCallback(info, null);
                super.onAdLoaded(info, result);
            }

            @Override
            public void onAdLoaded(AdWrapper result) {
                // Every result is written to the placement cache before it is compared with the
                // held ad.
                AdCacheManager.getInstance().setCachedAd(placementId, result);
                // A result replaces resultAd when none is held or when it beats the held one; e.g.
                // ad A arrives first and is kept, then B replaces it only if B.win(A). A null
                // result leaves resultAd unchanged but still triggers the callback.
                boolean win = result == null || resultAd == null || result.win(resultAd);
                if (result != null && win) {
                    resultAd = result;
                }
                triggerCallback(result, null);
            }
        };
    }

    /**
     * Both START_LOAD and START_LOAD_IN_TIME count as start-load timing.
     */
    private boolean isStartLoad(AdLoadStrategy.AdLoadTiming loadTiming) {
        return loadTiming == AdLoadStrategy.AdLoadTiming.START_LOAD || loadTiming == AdLoadStrategy.AdLoadTiming.START_LOAD_IN_TIME;
    }

    /**
     * Keeps resultAd while it is valid; otherwise replaces it with the placement's cached ad,
     * which may be null.
     */
    private AdWrapper resolveCachedAd() {
        if (null == resultAd || !resultAd.isValid()) {
            resultAd = AdCacheManager.getInstance().getCachedAdByPlacementId(placementId);
        }
        return resultAd;
    }

    /**
     * Each output byte is the previous one plus the next table byte minus 8. With the zero
     * arguments used by createMediationLoader, the result has 23 bytes, built from table positions
     * 4 through 25. new String(bytes, 0) puts each byte in the low half of a char, with the high
     * half zero.
     */
    private static String decodeString(int hiddenLength, byte keyOffset, byte modifier) {
        int length = 23 - hiddenLength * 3;
        int position = 4 + keyOffset * 4;
        int start = 97 - modifier * 4;
        byte[] encoded = ENCODED_BYTES;
        byte[] decoded = new byte[length];
        int lastIndex = length - 1;
        int index;
        if (encoded == null) {
            index = 0;
            position++;
            start = lastIndex + start - 8;
        } else {
            index = 0;
        }
        // Each pass writes before it checks lastIndex, so the table is read only lastIndex times.
        while (true) {
            decoded[index] = (byte) start;
            if (index == lastIndex) {
                return new String(decoded, 0);
            }
            byte buffer = encoded[position];
            index++;
            position++;
            start = start + buffer - 8;
        }
    }

    /**
     * The check before posting is repeated inside with compareAndSet, so only the first posted
     * task notifies the observer.
     */
    private void notifyObserver(final AdWrapper result, final AdError error) {
        if (observer != null && !observerNotified.get()) {
            TaskHelper.getInstance().run(new Task.UICallBackTask() {
                @Override
                public void callBackOnUIThread() {
                    if (observer != null && observerNotified.compareAndSet(false, true)) {
                        Logger.debug("BaseAdLoaderManager",
                                String.format("%s will notify observer with %s, duration = %s",
                                        BaseAdLoaderManager.this.getTag(),
                                        result != null ? "succeed, [" + result.getSpotId() + "]" : error,
                                        (System.currentTimeMillis() - loadStartTime)));
                        try {
                            if (result != null) {
                                observer.onAdLoaded(result);
                            } else {
                                observer.onAdLoadError(error);
                            }
                        } catch (Throwable e) {
                            // An exception thrown by the observer is reported as stats and does
                            // not propagate.
                            AdStatsReporter.collectAdNotifyException(context, placementId, placementId, e);
                        } finally {
                            // 在回调结束前被请求的销毁，此时再执行
                            if (destroyRequested.get()) {
                                BaseAdLoaderManager.this.onDestroy();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 可按 item 剩余的延迟时间做处理。
     */
    protected void onDelay(long delayTime) {
    }

    /**
     * 主动去拉取广告
     *
     * @param ignoreAll 忽略所有的依赖检测
     */
    protected synchronized void loadNextItems(boolean ignoreAll) {
        // With no strategy, or a load already finished, there is nothing to start.
        if (strategy == null || finished.get()) {
            return;
        }
        // With ignoreAll false, finished items deliver at once; doLoad passes true because it has
        // already made this check.
        if (!ignoreAll && isAllFinished()) {
            deliver();
            return;
        }
        // tryStartLoad may deliver a cached ad, which ends this call.
        boolean modStartLoad = strategy.isWaitingAnchor();
        if (tryStartLoad(modStartLoad)) {
            return;
        }

        List<AdInfo> nextItem = strategy.findNextItems(ignoreAll);
        boolean loadCalled = false;
        // A single item that already succeeded by passing restrictions is delivered directly,
        // unless the strategy is waiting for an anchor; in that case it returns without loading
        // anything.
        if (nextItem.size() == 1 && nextItem.get(0).hasSucceedByPassingRestrictions()) {
            if (!strategy.isWaitingAnchor()) {
                strategy.setState(2);
                Logger.debug("BaseAdLoaderManager",
                        String.format("%s #dirty finished with %s", getTag(), nextItem.get(0)));
                deliver();
            }
            return;
        }
        // Every item in the batch is tried; loadItem returns false for items it skips or fails.
        for (AdInfo item : nextItem) {
            if (loadItem(item)) {
                loadCalled = true;
            }
        }

        // 当成功拉起一个广告时，等待结果来判断是否需要进行下一步
        // 没有拉起广告且全部结束时，直接交付结果
        if (!loadCalled && isAllFinished()) {
            deliver();
        }
    }

    /**
     * 判断是否结束了所有的 item 广告平台流程
     */
    protected boolean isAllFinished() {
        // A missing, done or empty strategy counts as finished, so doLoad delivers at once.
        if (null == strategy || strategy.isLoadDone() || strategy.isEmpty()) {
            return true;
        }
        boolean result = false;
        // Any ready or pending item that is idle or unfinished keeps the load open. For example,
        // if all ready items have finished but one pending item is idle, this returns false.
        for (AdInfo item : strategy.getReadyItems()) {
            if (null != item && (item.isIdle() || !item.hasFinished())) {
                result = true;
                break;
            }
        }

        if (result) {
            return false;
        }

        for (AdInfo item : strategy.getPendingItems()) {
            if (null != item && (item.isIdle() || !item.hasFinished())) {
                result = true;
                break;
            }
        }
        return !result;
    }

    /**
     * 检查依赖的环境
     */
    protected void checkRestrictions() throws AdError {
        // The placement cap is checked before pacing, and the first failure throws. startLoad
        // calls this only once the strategy is non-null.
        if (AdCapping.isPlaceOutOfCap(context, strategy.getPosId(), true)) {
            throw AdError.CAPPING_PLACEMENT_ERROR;
        }

        if (AdPacing.isPlacementInPacing(context, strategy.getPosId())) {
            throw AdError.PACING_PLACEMENT_ERROR;
        }
    }

    public void cancelAdLoad(String reason) {
        // Teardown has already begun in triggerCallback, so only the destroy is retried.
        if (pendingDestroy) {
            onDestroy();
            return;
        }
        if (finished.get()) {
            return;
        }

        // On cancel, a request that already has a successful item still delivers instead of
        // failing. Otherwise the strategy is released first, so the cancel error ends the load
        // rather than starting the next items.
        if (hasSucceededItem()) {
            deliver();
        } else {
            strategy.release();
            onLoadError(AdError.CANCEL_ERROR.setErrorMessage(reason));
        }
    }

    protected boolean shouldBreak() {
        // some interrupt operate on load flow
        return false;
    }

    /**
     * 执行加载判断逻辑。
     * 具体逻辑：
     * 1. 如果可以开始沉默拉取，则判断 {@link AdCacheManager#getCachedAdByPlacementId(String)} } 缓存内的广告是否存在，如果存在缓存则直接回调被缓存的广告，
     * 如果不存在缓存，则判断是否可以安全的健康的加载一个新的广告 {@link #loadItem(AdInfo)}
     * 2. 加载下一个满足条件的广告。
     * 什么是满足条件的广告？这与广告策略{@link LoaderManager}有关，
     * 其中决定着为了命中某类收益而定制化拉取多个广告，这里的逻辑就是找出下一个满足加载条件的广告
     */
    protected synchronized void doLoad() throws AdError {
        // Checked first, so an empty strategy delivers the cached ad or NO_FILL.
        if (isAllFinished()) {
            Logger.debug("BaseAdLoaderManager", String
                    .format("%s will break this request, as all items have finished",
                            getTag()));
            deliver();
            return;
        }

        if (null != strategy) {
            strategy.hasUnfinishedItems();
        }
        // resetState sets this back to zero for the next load.
        if (0 == loadStartTime) {
            loadStartTime = System.currentTimeMillis();
        }
        boolean modStartLoad = null != strategy && strategy.isWaitingAnchor();
        if (tryStartLoad(modStartLoad)) {
            return;
        }

        if (null != strategy) {
            // Passes ignoreAll true, so loadNextItems skips its own finished check.
            loadNextItems(true);
        }

        if (shouldBreak()) {
            return;
        }
    }

    protected String getTag() {
        // Tag format is placementId#uuid, or placementId#NilStrategy without a strategy.
        return placementId + "#" + (null == strategy ? "NilStrategy" : strategy.getUuid());
    }

    protected void deliver() {
        deliverResult(false);
    }

    /**
     * fastReturn is stamped on the ad before delivery; with no ad the result is NO_FILL. Both
     * paths go through innerListener to triggerCallback.
     */
    protected void deliverResult(boolean fastReturn) {
        AdWrapper result = resolveCachedAd();
        if (null == result) {
            Logger.debug("BaseAdLoaderManager", String.format("%s #onAdLoadError NO FILL", getTag()));
            onLoadError(AdError.NO_FILL);
        } else {
            result.setFastReturn(fastReturn);
            if (innerListener != null) {
                innerListener.onAdLoaded(result);
            }
        }
    }

    /**
     * 判断是否正在拉取广告
     */
    public boolean isLoading() {
        // Set by startLoad and markLoading, and cleared only by resetState.
        return loading.get();
    }

    public BaseAdLoaderManager markLoading() {
        this.loading.set(true);
        return this;
    }

    /**
     * 销毁广告
     */
    public void onDestroy() {
        Logger.debug("BaseAdLoaderManager", String.format("%s #onDestroy called", getTag()));
        // Teardown waits for the observer notification; the early return leaves a request that
        // notifyObserver replays.
        boolean canDestroy = observerNotified.get();
        if (!canDestroy) {
            destroyRequested.set(true);
            return;
        }

        // The strategy is released only while it still has unfinished items, as when destroy comes
        // through cancelAdLoad.
        if (null != strategy && strategy.hasUnfinishedItems()) {
            strategy.release();
            AdStatsReporter.collectAdLoadHandleEx(strategy);
        }
        // After this, a later startLoad builds a new innerListener, but setAdListener must be
        // called again.
        innerListener = null;
        observer = null;
        resetState();
        Logger.debug("BaseAdLoaderManager", String.format("%s #onDestroy executed", getTag()));
    }

    // =============================set method================================//

    public BaseAdLoaderManager setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
        return this;
    }

    public BaseAdLoaderManager setAdListener(IAdListener.AdLoadInnerListener listener) {
        this.observer = listener;
        return this;
    }

    public BaseAdLoaderManager setAdSize(AdSize adSize) {
        this.adSize = adSize;
        return this;
    }

    /**
     * 判断本次请求是否有广告填充成功的情况
     */
    protected synchronized boolean hasSucceededItem() {
        // With no strategy this returns true, so cancelAdLoad takes the deliver path, which does
        // not touch the strategy.
        if (null == strategy) {
            return true;
        }
        boolean succeeded = false;
        for (AdInfo item : strategy.getReadyItems()) {
            if (null != item && item.hasSucceed()) {
                succeeded = true;
                break;
            }
        }
        if (succeeded) {
            return true;
        }

        for (AdInfo item : strategy.getPendingItems()) {
            if (null != item && item.hasSucceed()) {
                succeeded = true;
                break;
            }
        }
        return succeeded;
    }

    protected void resetState() {
        // Clears only the per-load flags and times; strategy, resultAd and the listeners are left
        // as they are.
        observerNotified.set(false);
        destroyRequested.set(false);
        loading.set(false);
        finished.set(false);
        startPending.set(true);
        loadStartTime = 0;
        lastCallbackTime = 0;
        pendingDestroy = false;
    }

    /**
     * 加载具体的广告，将执行以下的逻辑：
     * 1. 检查是否频次内和被速率控制，如果被限制则创建对应的错误，告知流程以限制错误
     * 2. 使用反射构建广告适配器 {@link SANBaseAd}
     * 3. 实现内部监听回调 {@link IAdListener.AdLoadInnerListener}
     * 4. 调用执行广告逻辑 {@link SANBaseAd#load(AdInfo)}
     *
     * @param item 对应的广告策略信息 {@link AdInfo}
     */
    protected boolean loadItem(final AdInfo item) {
        // Only idle items with a strategy present are started; anything else returns false without
        // a callback.
        final boolean isIdle = null != strategy && item != null && item.isIdle();
        if (!isIdle) {
            return false;
        }

        // The spot cap is checked before pacing. Each failure sets a status, reports through
        // innerListener and returns false, so the caller does not count the item as started.
        boolean isHit = AdCapping
                .isSpotOutOfCap(context, item.getPlacementId(), item.getNetworkId(), true);
        if (isHit) {
            // 配置的频次限制，该 item 最小加载对象不会被加载到
            item.updateLoadStatus(AdInfo.LoadStatus.STATUS_FAILED_CAPPING);
            if (innerListener != null) {
                innerListener
                        .onAdLoadError(item, AdError.CAPPING_SPOT_ERROR);
            }
            return false;
        }

        // Pacing uses this manager's placementId, while capping above uses the item's own
        // placementId.
        isHit = AdPacing.isSpotInPacing(context, placementId, item.getNetworkId());
        if (isHit) {
            item.updateLoadStatus(AdInfo.LoadStatus.STATUS_FAILED_PACING);
            if (innerListener != null) {
                innerListener
                        .onAdLoadError(item, AdError.PACING_SPOT_ERROR);
            }
            return false;
        }

        // The loader class depends on the strategy's format; if reflection fails, the result is
        // null.
        String loaderClass = item.getLoaderClassName(strategy.getFormat());
        final SANBaseAd adapter = createMediationLoader(context, loaderClass, item.getSpotId());
        if (null == adapter) {
            Logger.debug("BaseAdLoaderManager",
                    String.format("%s NONSUPPORT, cannot create a correct mediation",
                            item.getDetailId()));
            item.updateLoadStatus(AdInfo.LoadStatus.STATUS_FAILED);
            AdError notSupport = AdError.UN_SUPPORT_TYPE_ERROR;
            AdStatsReporter.collectAdNotSupport(context, item, notSupport);
            if (innerListener != null) {
                innerListener.onAdLoadError(item, notSupport);
            }
            return false;
        }

        // The listener is attached before the load runs, so adapter callbacks reach
        // triggerCallback.
        adapter.setAdLoadListener(innerListener);
        item.setAdSize(adSize);
        item.updateLoadStatus(AdInfo.LoadStatus.STATUS_START);
        item.setLocalExtras(extras);
        Logger.debug("BaseAdLoaderManager",
                String.format("%s#doLoadItem with %s on [%s]", item.getDetailId(), loaderClass,
                        (System.currentTimeMillis() - loadStartTime)));
        // Load recording and the adapter load run on a task, so this method returns true before
        // the adapter reports.
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                Logger.debug("BaseAdLoaderManager",
                        String.format("%s#doLoadItem(Thread) with %s on [%s]", item.getDetailId(),
                                loaderClass, (System.currentTimeMillis() - loadStartTime)));
                AdControlManager.getInstance(context).recordLoad(placementId, item.getNetworkId());

                adapter.load(item);
            }
        }, 4);
        return true;
    }

    public BaseAdLoaderManager setLoadTiming(AdLoadStrategy.AdLoadTiming loadTiming) {
        // Also applied to a current strategy; startLoad copies the timing in again on each run.
        if (null != strategy) {
            strategy.setLoadTiming(loadTiming);
        }
        this.loadTiming = loadTiming;
        return this;
    }

    public BaseAdLoaderManager setLocalExtras(Map<String, String> extras) {
        this.extras = extras;
        return this;
    }

    public void startLoad() {
        initListener();
        // A fresh strategy comes from the cache and the flags are reset; an existing strategy is
        // reused without a reset.
        if (null == strategy) {
            strategy = san.u.LayerLoaderCache.getInstance().provide(placementId, adFormat);
            resetState();
        }

        // Settings are copied into the strategy on every start, so setters called between loads
        // take effect.
        if (null != strategy && !strategy.isLoadDone()) {
            strategy.setLoadTiming(loadTiming);
            strategy.setFormat(adFormat);
            strategy.setAdSize(adSize);
            strategy.setExtras(extras);
            loading.set(true);
            strategy.markStart();
            try {
                // On a restriction failure the strategy is released, marked state 3, and the error
                // goes through onLoadError to triggerCallback.
                checkRestrictions();
            } catch (AdError restrictError) {
                strategy.release();
                strategy.setState(3);
                onLoadError(restrictError);
                return;
            }
            // The placement load is recorded only after the restrictions pass.
            AdControlManager.getInstance(context).recordPlacementLoad(placementId);
            try {
                doLoad();
            } catch (AdError loadError) {
                onLoadError(loadError);
            }
            return;
        }

        // With no strategy, or one already done, the load ends with PARAMETER_ERROR.
        if (null != strategy) {
            strategy.setState(3);
        }
        Logger.debug("BaseAdLoaderManager", String.format(
                "%s failed with PlacementStrategy = null, pls check if the placementId is correct, or contact with AM",
                getTag()));
        Logger.info(String.format("Please check if the placementId[%s] is correct, or contact with AM",
                placementId));
        onLoadError(AdError.PARAMETER_ERROR);
    }

    private boolean tryStartLoad(boolean modStartLoad) {
        // Consumed on the first call, whether or not a cached ad exists.
        boolean firstTry = startPending.compareAndSet(true, false);
        // Applies only with start-load timing and when the strategy is not waiting for an anchor.
        if (!modStartLoad && isStartLoad(loadTiming)) {
            // 若没有启动加载时机，但有缓存，那么也走一次加载判断流程
            AdWrapper cachedAd = resolveCachedAd();
            // A cached ad with delay-time restrictions is not delivered here.
            if (null != cachedAd && !cachedAd.getAdInfo()
                    .hasDelayTimeRestrictions()) {
                if (null != strategy) {
                    if (firstTry) {
                        // resultAd is the same object as cachedAd, because resolveCachedAd just
                        // assigned it.
                        strategy.moveToFront(resultAd.getSpotId());
                    }
                    // 距离上次重试需要大于一定间隔时间
                    if ((System.currentTimeMillis() - strategy.getStartTime()) < getRetryInterval()) {
                        return false;
                    }
                    strategy.setState(2);
                }
                // The first try is delivered as a fast return, so the final block logs FastReturn
                // and skips the load-handle stats.
                deliverResult(firstTry);
                return true;
            }
        }
        return false;
    }

    /**
     * 创建广告加载器
     *
     * @param loaderClass 加载器的类名
     * @param slotId      在聚合平台创建的对应 slotId
     */
    protected SANBaseAd createMediationLoader(Context context, String loaderClass, String slotId) {
        // The constructor is looked up by two parameter types, the class named by decodeString and
        // String, and called with context and slotId. Any exception is logged and yields null, so
        // loadItem marks the item failed.
        try {
            return (SANBaseAd) Reflector
                    .createInstance(loaderClass, new Object[]{context, slotId},
                            new Class[]{Class.forName(
                                    decodeString(0, (byte) 0, (byte) 0)), String.class});
        } catch (Exception e) {
            Logger.error("BaseAdLoaderManager", "createMediationLoader " + e);
        }
        return null;
    }

    protected long getRetryInterval() {
        // Subclasses may override this; 0 means retries need no minimum gap.
        return 0L;
    }

    protected synchronized void retry() {
        // Passes ignoreAll false, so if every item has finished the result is delivered at once.
        loadNextItems(false);
    }
}
