// Stand-in for the mediation SDK's native show callbacks (an ad service, not rebuilt).
package com.talvirio.sdk.export.listener;

public interface OnNativeShowListener {

    void onTemplateImpression();

    void onTemplateClick();

    void onTemplateError(int code, String message);
}
