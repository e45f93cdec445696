/*
 * Callback for a native load: it receives either the loaded ad data or the error.
 */
package com.brivatix.mads.nativead;

import com.brivatix.ads.AdError;

import san.ad.AdData;

public interface NativeAdLoadListener {
    void onAdLoaded(AdData adData);

    void onAdLoadFailed(AdError adError);
}
