/*
 * Implements the SAN bridge. init reads debug switches from the puppy preferences and applies a
 * log level, a log config and an optional sale override. The other methods hand work to the ad
 * event reporter, the ad database, a WebView ad view and the sync steps.
 */
package com.brivatix.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.core.worker.WorkScheduler;
import com.brivatix.mads.webview.BaseWebAdView;
import com.brivatix.mads.webview.WebViewAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import san.action.ActionSync;
import san.consent.ConsentSync;
import san.debug.LogConfig;
import san.ad.AdData;
import san.bw.ForceAdIdManager;
import san.log.Logger;
import san.report.AdEventReporter;
import san.settings.PrefsHelper;
import san.db.MadsDatabase;
import san.sync.SyncHandler;
import san.util.ContextHolder;
import san.util.ServerMode;

public class SanServiceImpl implements SanBridge {

    /**
     * Applied only in sales mode, to a value of a key and an integer joined by an underscore. For
     * example, "abc_3" maps key abc to the list [3]. Parts after the second are ignored. A value
     * with no underscore or a non-numeric second part throws inside the try and is only logged.
     */
    private void handleSale(Context context, String sale) {
        if (TextUtils.isEmpty(sale)) {
            return;
        }
        if (!ServerMode.isSalesMode(context)) {
            return;
        }
        try {
            String[] split = sale.split("_");
            Map<String, List<Integer>> map = new HashMap<>();
            map.put(split[0], new ArrayList<>(Collections.singletonList(Integer.parseInt(split[1]))));
            ForceAdIdManager.getInstance().setForceAdIds(map);
        } catch (Exception e) {
            Logger.debug("SanServiceImpl", "sale error:" + e.getMessage());
        }
    }

    /**
     * 设置中介模式
     */
    @Override
    public void setMediationMode(boolean isMediation) {
        // Goes through BridgeHelper to the extension bridge's flag, so it has no effect when that
        // bridge is absent.
        BridgeHelper.setFlag(isMediation);
    }


    @Override
    public void init(Context context, boolean isMediationMode) {
        PrefsHelper pref = new PrefsHelper(context, "puppy");
        int puppy = pref.getInt("l", 0);
        // puppy>=1 时开启详细日志
        Logger.setLogLevel(puppy >= 1 ? 2 : 10);
        String ls = pref.getString("ls");
        if (!TextUtils.isEmpty(ls)) {
            LogConfig.apply(ls);
        }
        handleSale(context, pref.getString("sale"));
        // When puppy is 0 the sale value is cleared after it is applied, so only one init reads
        // it. With puppy at 1 or more it is kept and applied again on each init.
        if (puppy == 0) {
            pref.putString("sale", "");
        }

    }

    @Override
    public void sendAdEvent(AdData stats, List<String> adUnitIds) {
        AdEventReporter.getInstance().report(stats, adUnitIds);
    }

    @Override
    public BaseWebAdView createWebFormat(Context context) {
        return new WebViewAdView(context);
    }

    @Override
    public void updateAdState(AdData adStats) {
        MadsDatabase.getInstance().updateAdStatus(adStats);
    }

    @Override
    public void syncWork(boolean isMediationMode, String adm) {
        SyncHandler.handle(isMediationMode, adm);
        WorkScheduler.startHighWork(ContextHolder.getContext(), "SyncWork");
        BridgeHelper.setFlag(null);
        ActionSync.run();
        ConsentSync.sync();
    }
}
