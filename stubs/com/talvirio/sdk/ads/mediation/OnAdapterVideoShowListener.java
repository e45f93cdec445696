// Stand-in for the mediation SDK's rewarded video show callbacks from an adapter (an ad service, not rebuilt).
package com.talvirio.sdk.ads.mediation;

public interface OnAdapterVideoShowListener {

    void onVideoStart();

    void onVideoClick();

    void onVideoClose();

    void onVideoRewarded(String amount, String placementId);

    void onVideoError(int code, String message);
}
