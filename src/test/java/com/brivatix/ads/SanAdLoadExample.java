/*
 * Runs the whole SDK path once and prints what happens. The SanServer gets a config and one ad per
 * placement. The SDK is pointed at it through the san_urls preference and then initialised. After
 * the config sync lands, an interstitial and then a rewarded ad are each loaded and shown in turn.
 * A load waits on the shared done flag that either load callback sets. A show creates
 * FullScreenAdActivity by hand, advances the main looper, then destroys the activity to close the
 * ad.
 */
package com.brivatix.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.core.ConfigManager;
import com.brivatix.ads.core.SANAd;
import com.brivatix.api.SanAdSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import san.fullscreen.FullScreenAdActivity;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.util.Await;
import san.util.ConfigStore;

/**
 * Inits the ad SDK against the server stand-in, prints the synced config, loads and shows an
 * interstitial and a rewarded ad, and prints their callbacks: mvn -B test -Dtest=SanAdLoadExample
 */
@RunWith(RobolectricTestRunner.class)
public class SanAdLoadExample {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * volatile, so a write made by a listener callback on another thread is seen by the polling
     * loop in Await.until.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        // try-with-resources closes the server after both ads have run.
        try (SanServer server = new SanServer()) {
            // layer_config and common_config are JSON text stored as strings inside the config
            // object. The prints after init show what the SDK kept of them.
            server.setConfig(app.getPackageName(), new JSONObject().put("config_version", "demo-1")
                    .put("update_interval", 3600)
                    .put("layer_config", "[{\"pos_id\":\"1001\",\"load_mode\":\"ecpm\"}]")
                    .put("common_config", "{\"consent_status\":\"true\",\"off_worker_fore\":\"true\"}"));
            // One single-image ad (formatid 5) each for placements 2001 and 2002, held by the server.
            for (String posId : new String[]{"2001", "2002"}) {
                // The ad ids are the placement id plus "01", so placement 2001 serves ad 200101.
                // reward_seconds is 1, so the 2-second idle in show outlasts the countdown.
                server.addAd(app.getPackageName(), posId, new JSONObject().put("ad_id", posId + "01")
                        .put("formatid", 5).put("creative", new JSONObject().put("image_url", "")
                                .put("width", 320).put("height", 480).put("reward_seconds", 1)));
            }
            // The SDK takes its server URLs from its own "san_urls" setting.
            new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl())
                    .put("ad_request", server.getAdUrl()).toString());
            // The URLs are stored first, so the config sync that init starts can reach the server.
            SanAdSdk.init(app);
            // Blocks until a cloud_init config has been stored, meaning the sync is done before
            // the values are read.
            Await.until(() -> ConfigStore.hasConfig(app, "cloud_init"));
            System.out.println("config_version: " + ConfigManager.getConfigVersion());
            System.out.println("layer_config: " + ConfigStore.getString(app, "layer_config"));
            System.out.println("common_config: " + ConfigStore.getString(app, "common_config"));

            // Interstitial and rewarded run one after the other, each load resetting done before
            // it starts.
            show(load(new SANInterstitial(app, "2001"), "interstitial"));
            show(load(new SANReward(app, "2002"), "rewarded"));
            // The total counts the ad requests from both loads.
            System.out.println("ad requests the server got: " + server.getAdRequests());
        }
    }

    private <T extends FullScreenAd> T load(T ad, String name) throws Exception {
        // Reset so this load waits for its own callback and not the previous ad's.
        done = false;
        ad.setAdLoadListener(new IAdListener.AdLoadListener() {
            public void onAdLoaded(AdWrapper wrapper) { print(name, "onAdLoaded " + wrapper.getPlatform()); done = true; }
            public void onAdLoadError(AdError error) { print(name, "onAdLoadError " + error); done = true; }
        });
        ad.setAdActionListener(new IAdListener.AdActionListener() {
            public void onAdImpressionError(AdError error) { print(name, "onAdImpressionError " + error); }
            public void onAdImpression() { print(name, "onAdImpression"); }
            public void onAdClicked() { print(name, "onAdClicked"); }
            public void onAdCompleted() { print(name, "onAdCompleted"); }
            public void onAdClosed(boolean hasRewarded) { print(name, "onAdClosed hasRewarded=" + hasRewarded); }
        });
        ad.load();
        // Either callback ends the wait, so a failed load is printed rather than left hanging.
        Await.until(() -> done);
        return ad;
    }

    /** Shows the ad, lets its activity count down the reward seconds, then closes it. */
    private void show(SANAd ad) {
        ((FullScreenAd) ad).show();
        // Under Robolectric, show only records the intent. The activity is built from that intent
        // and created here.
        ActivityController<FullScreenAdActivity> screen =
                Robolectric.buildActivity(FullScreenAdActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // Two seconds of main-looper time let the 1-second reward countdown finish before the
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Destroying the activity closes the ad, which prints onAdClosed.
        screen.destroy();
    }

    private static void print(String name, String callback) {
        System.out.println(name + ": " + callback);
    }
}
