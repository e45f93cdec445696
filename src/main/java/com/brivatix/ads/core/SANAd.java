/*
 * Base of the public ad types. load hands the placement to the loader manager that
 * AdLoaderManagerFactory returns for it, along with the subclass's format, the local extras and
 * START_LOAD timing. The inner listener stores a loaded wrapper in adWrapper before it calls the
 * app's load listener. A load error goes straight to the app and leaves any earlier wrapper in
 * place, so isAdReady can still be true after a failed reload.
 */
package com.brivatix.ads.core;

import android.content.Context;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;

import java.util.Map;

/**
 * Base of the public ads: loads its placement through the placement's loader manager, keeps the
 * loaded ad for show, and passes the results to the app's listeners.
 */
public abstract class SANAd {

    private final Context context;
    private final String placementId;
    private final Map<String, String> wrapperParams;
    private IAdListener.AdLoadListener adLoadListener;
    private IAdListener.AdActionListener adActionListener;
    /**
     * Volatile so that a wrapper stored by the load callback is visible to readers on any thread.
     */
    private volatile AdWrapper adWrapper;

    public SANAd(Context context, String placementId, Map<String, String> wrapperParams) {
        this.context = context;
        this.placementId = placementId;
        this.wrapperParams = wrapperParams;
    }

    public abstract AdFormat getAdFormat();

    public void setAdLoadListener(IAdListener.AdLoadListener listener) {
        adLoadListener = listener;
    }

    public void setAdActionListener(IAdListener.AdActionListener listener) {
        adActionListener = listener;
    }

    public IAdListener.AdActionListener getAdListener() {
        return adActionListener;
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    /**
     * True only with a stored wrapper that still reports itself valid; false before the first
     * successful load.
     */
    public boolean isAdReady() {
        return adWrapper != null && adWrapper.isValid();
    }

    /**
     * The results come on the main thread.
     */
    public void load() {
        AdLoaderManagerFactory.getAdLoaderManager(context, placementId)
                .setAdFormat(getAdFormat())
                .setLocalExtras(wrapperParams)
                .setLoadTiming(AdLoadStrategy.AdLoadTiming.START_LOAD)
                .setAdListener(new IAdListener.AdLoadInnerListener() {
                    @Override
                    public void onAdLoaded(AdWrapper wrapper) {
                        // Stored before the app is told, so getAdWrapper and isAdReady already see
                        // the new ad inside the app's onAdLoaded.
                        adWrapper = wrapper;
                        // The field is read when the result arrives, so a listener set after
                        // load() was called still gets the result, and a null one means the result
                        // is dropped.
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoaded(wrapper);
                        }
                    }

                    @Override
                    public void onAdLoadError(AdError error) {
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoadError(error);
                        }
                    }
                })
                .startLoad();
    }
}
