// Stand-in for the mediation SDK's adapter init callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.ads.mediation;

public interface OnAdapterInitListener {

    void onInitSuccess();

    void onInitFailed();
}
