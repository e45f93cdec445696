// Stand-in for the mediation SDK's banner show callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

public interface OnBannerShowListener {

    void onBannerImpression();

    void onBannerClick();

    void onBannerError(int code, String message);
}
