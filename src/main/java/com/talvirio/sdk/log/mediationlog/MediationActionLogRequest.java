/*
 * Sends one mediation action log entity through HttpRequestManager, with the action type carried
 * in the URL's query string, and hands the response, parsed as SDKResponseEntity, to the caller's
 * callback.
 */
package com.talvirio.sdk.log.mediationlog;

import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.entity.SDKMediationActionLogRequestEntity;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.http.HttpRequestManager;
import com.talvirio.sdk.net.request.BaseRequest;
import com.talvirio.sdk.setting.url.ServerUrls;

public class MediationActionLogRequest extends BaseRequest<MediationActionLogContext> {

    public MediationActionLogRequest(MediationActionLogContext context) {
        super(context);
        new Handler(Looper.getMainLooper());
    }

    public void sendActionLog(SDKMediationActionLogRequestEntity sdkActionLogRequestEntity, int type, ResponseCallback<SDKResponseEntity> callback) {
        // Example: type 3001 gives MEDIATION_ACTION_LOG_URL followed by ?actionType=3001; the
        // entity is passed to sendRequest separately from the URL.
        String url = ServerUrls.MEDIATION_ACTION_LOG_URL + "?actionType=" + type;
        HttpRequestManager.getInstance().sendRequest(url, sdkActionLogRequestEntity,
                SDKResponseEntity.class, callback);

    }
}
