package com.brivatix.common.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.brivatix.R;

import san.action.ActionInfo;
import san.ad.AdData;
import san.util.ContextHolder;

/**
 * The offline network guide for an ad that was clicked without a network: it leads to the network
 * settings and hands the ad's action to AutoActionManager, which closes the guide and opens the
 * ad's page once the device is back online.
 */
public class OfflineNetGuideActivity extends Activity {

    private AdData adData;
    private boolean jumpGp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adData = (AdData) ContextHolder.takeObject("key_offline_net_nativeAd");
        jumpGp = Boolean.TRUE.equals(ContextHolder.takeObject("key_offline_net_isJumpGp"));
        if (adData == null) {
            finish();
            return;
        }
        setContentView(R.layout.san_offline_net_guide);
        if (adData.getCreative() != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(adData.getCreative().getTitle());
        }
        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        AutoActionManager.getInstance().tryAutoAction(this, new ActionInfo(adData, adData.getLandingPage()), jumpGp);
    }
}
