/*
 * Full-screen wrapper whose show displays an IFullScreenAd and records the impression right after.
 */
package com.brivatix.ads.base;

import com.brivatix.ads.AdInfo;

public class FullScreenAdWrapper extends AdWrapper{

    public FullScreenAdWrapper(AdInfo adInfo, SANBaseAd sanAd) {
        super(adInfo, sanAd);
    }

    public void show() {
        if (sanAd instanceof IFullScreenAd) {
            // Clears the completion flag so the next close reports only this showing.
            sanAd.resetFullAdHasComplete();
            ((IFullScreenAd) sanAd).show();
            onImpression();
        }
        consumed = true;
    }

}
