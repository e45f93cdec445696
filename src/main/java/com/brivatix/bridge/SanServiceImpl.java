package com.brivatix.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.SLog;
import com.brivatix.core.worker.WorkScheduler;
import com.brivatix.mads.webview.AdFormat;
import com.brivatix.mads.webview.WebFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import san.action.ActionSync;
import san.consent.ConsentSync;
import san.debug.LogConfig;
import san.log.Logger;
import san.model.AdStats;
import san.report.AdEventReporter;
import san.sale.SaleManager;
import san.state.AdStateUpdater;
import san.sync.SyncHandler;
import san.utils.ContextChecker;
import san.util.ContextHolder;
import san.utils.PrefsStore;

public class SanServiceImpl implements com.brivatix.bridge.SanBridge {

    private void handleSale(Context context, String sale) {
        // A null or empty value means nothing is stored, so SaleManager is left untouched.
        if (TextUtils.isEmpty(sale)) {
            return;
        }
        if (!ContextChecker.isAllowed(context)) {
            return;
        }
        try {
            // Expects "key_number", e.g. "abc_3" becomes {"abc": [3]}. Parts after the second are
            // ignored, and a missing or non-numeric second part throws and is only logged.
            String[] split = sale.split("_");
            Map<String, List<Integer>> map = new HashMap<>();
            // Wrapped in ArrayList so the stored list can be changed, unlike the singletonList.
            map.put(split[0], new ArrayList<>(Collections.singletonList(Integer.parseInt(split[1]))));
            SaleManager.getInstance().update(map);
        } catch (Exception e) {
            Logger.debug("SanServiceImpl", "sale error:" + e.getMessage());
        }
    }

    /**
     * 设置中介模式
     */
    @Override
    public void setMediationMode(boolean isMediation) {
        BridgeHelper.setFlag(isMediation);
    }


    @Override
    public void init(Context context, boolean isMediationMode) {
        PrefsStore pref = new PrefsStore(context, "puppy");
        int puppy = pref.getInt("l", 0);
        // puppy>=1 时开启详细日志
        SLog.setCurrentLevel(puppy >= 1 ? 2 : 10);
        String ls = pref.getString("ls");
        if (!TextUtils.isEmpty(ls)) {
            LogConfig.apply(ls);
        }
        // This runs before the clear below, so a stored value is applied once even when it is then
        // erased.
        handleSale(context, pref.getString("sale"));
        // The stored value is cleared only when "l" is 0; otherwise it is applied again on every
        // init.
        if (puppy == 0) {
            pref.putString("sale", "");
        }

    }

    @Override
    public void sendAdEvent(AdStats stats, List<String> adUnitIds) {
        AdEventReporter.getInstance().report(stats, adUnitIds);
    }

    @Override
    public WebFormat createWebFormat(Context context) {
        return new AdFormat(context);
    }

    @Override
    public void updateAdState(AdStats adStats) {
        AdStateUpdater.update(adStats);
    }

    @Override
    public void syncWork(boolean isMediationMode, String adm) {
        SyncHandler.handle(isMediationMode, adm);
        WorkScheduler.schedule(ContextHolder.getContext(), "SyncWork");
        // Resets the flag set by setMediationMode to null once the work has been scheduled.
        BridgeHelper.setFlag(null);
        ActionSync.run();
        ConsentSync.sync();
    }
}
