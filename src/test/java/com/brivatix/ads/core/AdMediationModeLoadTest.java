/*
 * Runs interstitial loads in mediation mode against a local SanServer and checks header bidding: a
 * held-back anchor that loads with its bidders' params, a bidder that starts only once its bid
 * config arrives, a timeout for a position with no bid, and a reset manager that keeps a single
 * bid listener. setUp clears InitManager's static flags, points the SDK's stored URLs at the
 * server, serves three positions with an ad for each spot, and waits until layer_config is stored
 * before any test loads. load records each callback in calls and keeps the last loaded wrapper for
 * the assertions. passTime advances the loader's timers by hand, so timeouts are reached without
 * real waiting.
 */
package com.brivatix.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static san.util.Await.until;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import com.brivatix.ads.AdError;
import com.brivatix.ads.SANInterstitial;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.api.SanAdSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import san.aa.BidConfig;
import san.aa.BidConfigRegistry;
import san.init.InitManager;
import san.loader.LoaderManager;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.util.Await;
import san.util.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class AdMediationModeLoadTest {

    private Application app;
    private SanServer server;
    /**
     * Callbacks arrive off the test thread, so a copy-on-write list lets until() read it while
     * listeners add to it; entries look like "loaded 404" or "error 1001".
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Last wrapper passed to onAdLoaded; tests read its ad info only after waiting for a callback.
     */
    private AdWrapper loaded;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing these static flags lets SanAdSdk.init at the end of setUp run as a first init
        // in every test.
        for (String name : new String[]{"initialized", "autoInitDone"}) {
            Field field = InitManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        server = new SanServer();
        // The SDK takes its config and ad request endpoints from this stored JSON, so both point
        // at the local server before init.
        new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl())
                .put("ad_request", server.getAdUrl()).toString());
        // 401: the anchor (held back with the bidders) and one bidder; 403 and 406: two bidders each.
        // A network is a bidder when its "" key is 1.
        String bidders = "[{\"name\":\"mads\",\"identity\":\"%s\",\"\":1},{\"name\":\"mads\",\"identity\":\"%s\",\"\":1}]";
        // layer_config is a string holding a JSON array of three positions, and common_config sets
        // anchor_pending to true.
        server.setConfig(app.getPackageName(), new JSONObject().put("config_version", "m1").put("update_interval", 3600)
                .put("common_config", "{\"anchor_pending\":\"true\"}").put("layer_config", "[{\"pos_id\":\"401\","
                        + "\"network_config\":[{\"name\":\"adshonor\",\"identity\":\"401\"},{\"name\":\"mads\",\"identity\":\"402\",\"\":1}]},"
                        + "{\"pos_id\":\"403\",\"network_config\":" + String.format(bidders, "404", "405") + "},"
                        + "{\"pos_id\":\"406\",\"network_config\":" + String.format(bidders, "407", "408") + "}]"));
        // Each spot gets one ad whose id is "9" plus the spot, e.g. spot 404 serves ad_id 9404, so
        // anchors and bidders all have something to return.
        for (String spot : new String[]{"401", "402", "404", "405", "407", "408"}) {
            server.addAd(app.getPackageName(), spot, new JSONObject().put("ad_id", "9" + spot).put("formatid", 5)
                    .put("creative", new JSONObject().put("image_url", "").put("width", 320).put("height", 480)));
        }
        // The true argument turns mediation mode on; tearDown switches it off again.
        SanAdSdk.init(app, true);
        // Loads may start only after the layer config is stored.
        until(() -> ConfigStore.hasConfig(app, "layer_config"));
    }

    @After
    public void tearDown() throws Exception {
        // The init's sync ends before the server closes, so it holds off no sync of the next test.
        Await.untilNoConfigSync();
        SanAdSdk.manualSetIsMediationMode(false);
        server.close();
    }

    private void load(String posId) {
        SANInterstitial interstitial = new SANInterstitial(app, posId);
        interstitial.setAdLoadListener(new IAdListener.AdLoadListener() {
            public void onAdLoaded(AdWrapper adWrapper) { loaded = adWrapper; calls.add("loaded " + adWrapper.getSpotId()); }
            public void onAdLoadError(AdError adError) { calls.add("error " + adError.getErrorCode()); }
        });
        interstitial.load();
    }

    /** Runs the mediation manager's timers: its handler thread, or the main looper when that thread is gone. */
    private static void passTime(Duration duration) {
        HandlerThread thread = san.u.LayerLoaderCache.getInstance().getBgHandlerThread();
        shadowOf(thread != null && thread.isAlive() ? thread.getLooper() : Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void headerBiddingLoadsTheHeldBackAnchorWithTheBiddersParams() throws Exception {
        load("401");
        // A single callback is expected: the anchor reports the load, carrying the bidder 402 in
        // its params.
        until(() -> !calls.isEmpty());
        assertEquals("[loaded 401]", calls.toString());
        assertEquals("[{\"placement\":\"401\",\"network\":\"mads\",\"spot_id\":\"402\",\"format\":\"interstitial\"}]",
                loaded.getAdInfo().getPassengerHBParams());
        // Anchor and bidder share one ad request, whose bidder array equals the params on the
        // loaded ad.
        assertEquals(1, server.getAdRequests());
        assertEquals(loaded.getAdInfo().getPassengerHBParams(), server.getLastAdRequest().getJSONArray("bidder").toString());
    }

    @Test
    public void aBidderLoadsOnceItsBidComesAndWithoutBidsTheLoadTimesOut() throws Exception {
        load("403");
        load("406");
        // Only position 403 gets a bid config, enabled with price 1.5; 406 gets none.
        BidConfigRegistry.getInstance().dispatchConfig(Collections.singletonList(new BidConfig("403", true, 1.5)));
        // The interval timer starts the bidder that won; the one with no bid is never asked.
        passTime(Duration.ofSeconds(1));
        until(() -> !calls.isEmpty());
        assertTrue(loaded.getAdInfo().hasHBSucceed());
        // 406 has no bid: its two bidders stay held back until the load timeout (120 s an item) ends it.
        passTime(Duration.ofSeconds(238));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded 404]", calls.toString());
        // Two more seconds reach 241 s, past 240, so 406 ends with error 1001.
        passTime(Duration.ofSeconds(2));
        until(() -> calls.size() == 2);
        assertEquals("[loaded 404, error 1001]", calls.toString());
        // Only the winning bidder made an ad request; 406's bidders never did.
        assertEquals(1, server.getAdRequests());
    }

    @Test
    public void aResetManagerLetsGoOfItsBidListenerBeforeHeaderBiddingFiresAgain() throws Exception {
        // The registry's static listeners list is read by reflection to count the registered bid
        // listeners.
        Field field = BidConfigRegistry.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        int before = listeners.size();
        AdMediationModeLoaderManager manager = new AdMediationModeLoaderManager(app, "409");
        manager.strategy = new LoaderManager(com.brivatix.ads.AdFormat.INTERSTITIAL, new JSONObject("{\"pos_id\":\"409\","
                + "\"network_config\":[{\"name\":\"mads\",\"identity\":\"410\",\"\":1},{\"name\":\"mads\",\"identity\":\"411\",\"\":1}]}"));
        // shouldBreak registers a bid listener; after resetState the second call registers again,
        // yet the count may grow by one only, so the reset must have dropped the first.
        manager.shouldBreak();
        manager.resetState();
        manager.shouldBreak();
        assertEquals(before + 1, listeners.size());
        // onDestroy unregisters the listener, bringing the count back to where it started.
        manager.onDestroy();
        assertEquals(before, listeners.size());
    }
}
