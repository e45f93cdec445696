/*
 * Builds mediation action log entries and forwards them to a registered log context.
 * initMediationActionLog stores the BaseContext that getMediationActionLogEntity reads for token,
 * app key, device, user and app info, so it must run before any log call. mediationActionLog fills
 * a fresh entity with the per-event fields and adds the ad type from the cached placement config.
 * It then passes the entity, with the action type, to the MediationActionLogContext found under a
 * fixed key. The ACTION_ constants are values for that type.
 */
package com.talvirio.sdk.log.mediationlog;

import android.text.TextUtils;

import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.PlacementConfigCache;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.entity.SDKMediationActionLogRequestEntity;
import com.talvirio.sdk.utils.AppInfoHelper;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.UserInfoHelper;

public class MediationActionLog {
    /**
     * getInstance creates this object on its first call and returns the same one afterwards, so
     * the BaseContext set by initMediationActionLog is seen by every caller that goes through
     * getInstance.
     */
    public static MediationActionLog instance;
    private BaseContext baseContext;

    public final static int ACTION_MEDIATION_REQUEST_START = 3000;
    public final static int ACTION_MEDIATION_REQUEST_SUCCESS = 3001;
    public final static int ACTION_MEDIATION_IMPRESSION = 3002;
    public final static int ACTION_MEDIATION_CLICK = 3003;

    public static MediationActionLog getInstance() {
        if (instance == null) {
            instance = new MediationActionLog();
        }
        return instance;
    }

    /**
     * Each call builds a new entity, so per-event fields never carry over between events; the SDK
     * version string is fixed in code rather than read from app info.
     */
    public SDKMediationActionLogRequestEntity getMediationActionLogEntity() {
        SDKMediationActionLogRequestEntity mediationActionLogEntity = new SDKMediationActionLogRequestEntity();
        mediationActionLogEntity.setToken(baseContext.getAppInfo().getToken());
        mediationActionLogEntity.setAppkey(baseContext.getAppInfo().getAppkey());
        mediationActionLogEntity.setVer("4.2.9.2");
        mediationActionLogEntity.setDevice(DeviceUtils.getDeviceEntity(baseContext.getContext()));
        mediationActionLogEntity.setUserInfo(UserInfoHelper.getUserInfo(baseContext.getContext()));
        mediationActionLogEntity.setAppInfo(AppInfoHelper.getAppInfo(baseContext.getContext()));
        return mediationActionLogEntity;
    }

    public void initMediationActionLog(BaseContext baseContext) {
        this.baseContext = baseContext;
    }

    public void mediationActionLog(int type, int adSource, String placementId, String adUnit,String app, String bidRequestId,String configSessionId) {
        // Delegates with a null tag, which the full overload skips, so the entity's tag stays
        // unset.
        mediationActionLog(type, adSource, placementId, adUnit, app,null,bidRequestId,configSessionId);
    }

    public void mediationActionLog(int type, int adSource, String placementId, String adUnit, String app, String tag, String bidRequestId,String configSessionId) {
        SDKMediationActionLogRequestEntity mediationActionLogEntity = getMediationActionLogEntity();
        // placementId, adUnit and tag are set only when non-empty, while app, bidRequestId and
        // configSessionId are copied as given, null included.
        if (!TextUtils.isEmpty(placementId)) {
            mediationActionLogEntity.setPlacementId(placementId);
        }
        if (!TextUtils.isEmpty(adUnit)) {
            mediationActionLogEntity.setAdUnit(adUnit);
        }
        mediationActionLogEntity.setAdSource(adSource);
        if (!TextUtils.isEmpty(tag)) {
            mediationActionLogEntity.setTag(tag);
        }
        mediationActionLogEntity.setApp(app);
        // adType is filled only when a placement config is cached for this id; otherwise it keeps
        // the entity's default.
        PlacementEntity placementEntity = PlacementConfigCache.getInstance().getPlacementConfig(placementId);
        if (placementEntity != null) {
            mediationActionLogEntity.setAdType(placementEntity.getAdType());
        }
        mediationActionLogEntity.setBidRequestId(bidRequestId);
        mediationActionLogEntity.setConfigSessionId(configSessionId);
        MediationActionLogContext mediationActionLogContext = (MediationActionLogContext) ContextProxy.getNoxContext("aiad_mediation_action_log_context");
        // If no context is registered under this key, the built entity is dropped and nothing is
        // logged.
        if (mediationActionLogContext != null) {
            mediationActionLogContext.mediationActionLog(mediationActionLogEntity, type);
        }
    }
}
