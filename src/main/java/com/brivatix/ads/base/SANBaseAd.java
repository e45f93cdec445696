/*
 * Base class for network ad loaders. load marks the AdInfo as started and stamps its load time. It
 * then either returns a cached wrapper for the spot at once or arms a main-thread timeout and
 * calls the subclass's innerLoad. The subclass ends a load through onAdLoaded or onAdLoadError.
 * Each of these cancels the timeout, updates the AdInfo status, reports the result and notifies
 * the inner load listener. Display events flow through notifyAdAction to the action listener.
 */
package com.brivatix.ads.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.AdInfo;
import com.brivatix.ads.core.AdCacheManager;

import java.util.Map;

import san.funnel.AdStatsReporter;

public abstract class SANBaseAd {

    /**
     * 60000 ms, the delay after which a load that has not reported back fails with a timeout
     * error. The field is protected and not final, so subclasses can change it before load.
     */
    protected long TIMEOUT_DEF = 60 * 1000;

    private static final int MSG_TIMEOUT = 7;

    // first init
    private Context mContext;
    public String mSpotId;
    protected Map<String, Object> mLocalExtras;
    // set when load
    private AdInfo mAdInfo;
    private IAdListener.AdLoadInnerListener mAdLoadInnerListener;
    private IAdListener.AdActionListener mAdActionListener;

    private final Handler mHandler;
    private boolean mRewardedAdHasComplete;

    public SANBaseAd(Context context, String spotId, Map<String, Object> extras) {
        mContext = context;
        mSpotId = spotId;
        mLocalExtras = extras;
        // Bound to the main looper, so the timeout error is delivered on the main thread whatever
        // thread called load.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == MSG_TIMEOUT) {
                    onAdLoadError(AdError.TIMEOUT_ERROR);
                }
            }
        };
    }

    protected void destroy() {

    }

    public String getAdDetail() {
        return "";
    }

    public abstract AdFormat getAdFormat();

    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    public long getBid() {
        return mAdInfo == null ? -1 : mAdInfo.getBid();
    }

    public Context getContext() {
        return mContext;
    }

    protected long getLoadDuration() {
        // Relies on the "load_time" extra set in load. If that extra is absent, the 0 default
        // makes the result the whole time since the epoch.
        return System.currentTimeMillis() - mAdInfo.getLongExtra("load_time", 0L);
    }

    public abstract String getNetworkId();

    public String getPlacementId() {
        return mAdInfo == null ? "" : mAdInfo.getPlacementId();
    }

    public String getSpotId() {
        return mSpotId;
    }

    public abstract String getTrackKey();

    public void innerLoad() {
        // override in subclass
    }

    public abstract boolean isAdReady();

    public void load(AdInfo adInfo) {
        adInfo.updateLoadStatus(AdInfo.LoadStatus.STATUS_START);
        // Must be set before any result callback, because onAdLoaded and onAdLoadError dereference
        // mAdInfo.
        mAdInfo = adInfo;
        adInfo.putExtra("load_time", System.currentTimeMillis());
        // reuse a cached ad for this spot if there is one
        AdWrapper matchAd = AdCacheManager.getInstance().getCachedAdBySpotId(adInfo);
        if (matchAd != null) {
            // On a cache hit no timeout is armed and innerLoad is skipped. The true flag marks the
            // status as a fast return.
            onAdLoaded(matchAd, true);
            return;
        }
        // Armed before innerLoad so that a network which never calls back still ends with
        // TIMEOUT_ERROR.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DEF);
        try {
            innerLoad();
        } catch (Throwable e) {
            // A throw from innerLoad becomes an UNKNOWN_ERROR failure carrying the exception
            // message, and onAdLoadError also cancels the timeout armed above.
            onAdLoadError(new AdError(AdError.UNKNOWN_ERROR.getErrorCode(), e.getMessage()));
            AdStatsReporter.collectAdLoadException(mContext, mAdInfo, e);
        }
    }

    public void notifyAdAction(IAdListener.AdAction action) {
        notifyAdAction(action, null);
    }

    protected void notifyAdAction(IAdListener.AdAction action, Map<String, Object> extras) {
        // Without an action listener every action is dropped, including the completion flag update
        // and the destroy on close.
        if (mAdActionListener == null) {
            return;
        }
        switch (action) {
            case AD_ACTION_IMPRESSION_ERROR:
                AdError error = AdError.UNKNOWN_ERROR;
                if (extras != null && extras.get("adError") instanceof AdError) {
                    error = (AdError) extras.get("adError");
                }
                mAdActionListener.onAdImpressionError(error);
                break;
            case AD_ACTION_IMPRESSION:
                mAdActionListener.onAdImpression();
                break;
            case AD_ACTION_CLICKED:
                mAdActionListener.onAdClicked();
                break;
            case AD_ACTION_COMPLETE:
                mAdActionListener.onAdCompleted();
                mRewardedAdHasComplete = true;
                break;
            case AD_ACTION_CLOSED:
                mAdActionListener.onAdClosed(mRewardedAdHasComplete);
                destroy();
                break;
            default:
                break;
        }
    }

    public void onAdLoadError(AdError error) {
        // Removes every pending message, so the armed timeout cannot report a second failure.
        mHandler.removeCallbacksAndMessages(null);

        mAdInfo.updateLoadStatus(AdInfo.LoadStatus.STATUS_FAILED, error);
        AdStatsReporter.collectAdLoadResult(mContext, mAdInfo, "loaded_error", error);
        if (mAdLoadInnerListener != null) {
            mAdLoadInnerListener.onAdLoadError(mAdInfo, error);
        }
    }

    public void onAdLoaded(AdWrapper adWrapper) {
        onAdLoaded(adWrapper, false);
    }

    protected void onAdLoaded(AdWrapper adWrapper, boolean fastReturn) {
        if (adWrapper == null) {
            // A null wrapper is treated as no fill.
            onAdLoadError(AdError.NO_FILL);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);

        // Copies the wrapper's bid onto the AdInfo before the success is recorded and reported.
        mAdInfo.setBid(adWrapper.getBid());
        mAdInfo.updateLoadStatus(AdInfo.LoadStatus.STATUS_SUCCEED, fastReturn);
        AdStatsReporter.collectAdLoadResult(mContext, mAdInfo, "loaded_success", null);
        if (mAdLoadInnerListener != null) {
            mAdLoadInnerListener.onAdLoaded(mAdInfo, adWrapper);
        }
    }

    public void resetFullAdHasComplete() {
        mRewardedAdHasComplete = false;
    }

    public void setAdActionListener(IAdListener.AdActionListener listener) {
        mAdActionListener = listener;
    }

    public void setAdLoadListener(IAdListener.AdLoadInnerListener listener) {
        mAdLoadInnerListener = listener;
    }
}
