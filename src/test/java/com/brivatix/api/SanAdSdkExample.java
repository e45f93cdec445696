package com.brivatix.api;

import android.app.Application;

import com.brivatix.ads.core.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.server.SanServer;
import san.settings.PrefsHelper;
import san.stats.StatsManager;
import san.util.ConfigStore;

/**
 * Inits the ad SDK against the config-server stand-in and prints the synced config and what the
 * settings answer: mvn -B test -Dtest=SanAdSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SanAdSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SanServer server = new SanServer()) {
            server.setConfig(app.getPackageName(), new JSONObject().put("config_version", "demo-1")
                    .put("update_interval", 3600)
                    .put("layer_config", "[{\"pos_id\":\"1001\",\"load_mode\":\"ecpm\"}]")
                    .put("common_config", "{\"consent_status\":\"true\",\"off_worker_fore\":\"true\"}"));
            // The SDK takes its server URLs from its own "san_urls" setting.
            new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl()).toString());

            SanAdSdk.notifyConsentStatus(app, true);
            SanAdSdk.init(app, SanAdSdk.getDefaultSanAdSettingsBuilder()
                    .setStatsInjection((context, id, params) -> System.out.println("stats event " + id + " " + params))
                    .build());
            for (int i = 0; i < 200 && !ConfigStore.hasConfig(app, "cloud_init"); i++) {
                Thread.sleep(25);
            }
            Thread.sleep(200);
            System.out.println("request the server got: " + server.getLastConfigRequest());
            System.out.println("config_version: " + ConfigManager.getConfigVersion());
            System.out.println("layer_config: " + ConfigStore.getString(app, "layer_config"));
            System.out.println("common_config: " + ConfigStore.getString(app, "common_config"));
            System.out.println("consent_status (a common_config key): " + ConfigStore.getString(app, "consent_status"));
            System.out.println("hasInitialized: " + SanAdSdk.hasInitialized());
            System.out.println("isMediationMode: " + SanAdSdk.isMediationMode());
            System.out.println("canCollectUserInfo: " + SanAdSdk.canCollectUserInfo());
            System.out.println("sdk version: " + SanAdSdk.getSdkVerName() + " (" + SanAdSdk.getSdkVerCode() + ")");
            System.out.println("first init time: " + SanAdSdk.getFirstInitTime(app));
            SanAdSdk.setIsPromotionUser(true);
            System.out.println("isPromotionUser: " + SanAdSdk.isPromotionUser());
            StatsManager.flush();
        }
    }
}
