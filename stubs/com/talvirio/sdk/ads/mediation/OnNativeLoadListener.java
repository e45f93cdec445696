// Stand-in for the mediation SDK's native load callbacks from an adapter (an ad service, not rebuilt).
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;

public interface OnNativeLoadListener {

    void onNativeLoadSuccess(NativeAd ad);

    void onNativeLoadFailed(int code, String message);
}
