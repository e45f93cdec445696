package com.brivatix.ads;

import android.content.Context;

import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.FullScreenAdWrapper;
import com.brivatix.ads.core.SANAd;

import java.util.Map;

/**
 * <p>
 * <b>This class is the base class of loading full screen ad type.</b>
 */
public abstract class FullScreenAd extends SANAd {

    /**
     * Create the Ad for show.
     */
    public FullScreenAd(Context context, String placementId) {
        // No wrapper params are passed.
        this(context, placementId, null);
    }

    public FullScreenAd(Context context, String placementId, Map<String, String> wrapperParams) {
        super(context, placementId, wrapperParams);
    }

    /**
     * Show the full screen ad.
     */
    public void show() {
        // Shows only a ready full-screen wrapper, attaching the current listener first. Otherwise
        // a listener, if set, gets NO_FILL, and without one nothing happens.
        AdWrapper wrapper = getAdWrapper();
        if ((wrapper instanceof FullScreenAdWrapper) && wrapper.isAdReady()) {
            wrapper.setAdActionListener(getAdListener());
            ((FullScreenAdWrapper) wrapper).show();
        } else if (getAdListener() != null) {
            getAdListener().onAdImpressionError(AdError.NO_FILL);
        }
    }
}
