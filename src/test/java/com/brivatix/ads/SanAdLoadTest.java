/*
 * Robolectric tests of loading and showing ads against a new SanServer per test. setUp points the
 * SDK's san_urls at the server and clears the AdControlManager singleton. Each test registers ads
 * with serve or addAd and loads through a SAN ad, the loader manager or TestSuiteHelper. Each
 * listener event is appended to calls, so one toString comparison checks both which events came
 * and their order. tearDown waits for running config syncs before closing the server.
 */
package com.brivatix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static san.util.Await.until;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivatix.R;
import com.brivatix.ads.base.AdWrapper;
import com.brivatix.ads.base.BannerAdWrapper;
import com.brivatix.ads.base.IAdListener;
import com.brivatix.ads.core.AdCacheManager;
import com.brivatix.ads.core.AdLoaderManagerFactory;
import com.brivatix.ads.core.BaseAdLoaderManager;
import com.brivatix.ads.core.SANAd;
import com.brivatix.mads.banner.MadsBannerAd;
import com.brivatix.mads.banner.MadsBannerView;
import com.brivatix.mads.nativead.MadsNativeAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import san.ac.AdControlManager;
import san.db.MadsDatabase;
import san.fullscreen.FullScreenAdActivity;
import san.init.CloudConfigListenerImpl;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.track.TrackUrl;
import san.util.Await;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.video.FullScreenVideoView;

@RunWith(RobolectricTestRunner.class)
public class SanAdLoadTest {

    private Application app;
    private SanServer server;
    private CloudConfigListenerImpl cloud;
    /**
     * CopyOnWriteArrayList, because callbacks may add entries from other threads while the test
     * thread polls and reads the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The wrapper from the most recent onAdLoaded. Each successful load overwrites it.
     */
    private AdWrapper loaded;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        cloud = new CloudConfigListenerImpl();
        // Kept in a field so tests can inject configs such as ad_control_config and layer_config
        // through cloud.setConfig.
        ConfigStore.setCloudConfigListener(cloud);
        // The static instance field is cleared through reflection, so state kept by an earlier
        // test's AdControlManager, such as daily show counts, does not leak into this test.
        Field control = AdControlManager.class.getDeclaredField("instance");
        control.setAccessible(true);
        control.set(null, null);
        server = new SanServer();
        // The SDK reads its config and ad request URLs from this preference, so it is written
        // before any load.
        new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl())
                .put("ad_request", server.getAdUrl()).toString());
    }

    @After
    public void tearDown() throws Exception {
        // A load's start_load sync ends before the server closes, so it holds off no sync of the next test.
        Await.untilNoConfigSync();
        server.close();
    }

    /** A single-image ad (formatid 5) of the given size that rewards after the given seconds. */
    private void serve(String posId, String adId, int width, int height, int rewardSeconds) throws Exception {
        // On the server, the placement id keys the ad. For layered placements it is the spot id,
        // as in aWaterfallMovesOn.
        server.addAd(app.getPackageName(), posId, new JSONObject().put("ad_id", adId).put("formatid", 5)
                .put("creative", new JSONObject().put("image_url", "").put("width", width).put("height", height)
                        .put("reward_seconds", rewardSeconds)));
    }

    private void serve(String posId, String adId) throws Exception {
        // Defaults: a 320x480 image with a 5-second reward.
        serve(posId, adId, 320, 480, 5);
    }

    private final IAdListener.AdLoadListener loadListener = new IAdListener.AdLoadListener() {
        @Override
        public void onAdLoaded(AdWrapper adWrapper) {
            loaded = adWrapper;
            calls.add("loaded");
        }

        @Override
        public void onAdLoadError(AdError adError) {
            // Errors carry code and message, for example "error 1001 No Fill", so tests match
            // both.
            calls.add("error " + adError.getErrorCode() + " " + adError.getErrorMessage());
        }
    };

    private <T extends SANAd> T load(T ad) throws Exception {
        // Counts the entries already present, so several loads in one test each wait for a
        // callback of their own.
        int before = calls.size();
        ad.setAdLoadListener(loadListener);
        ad.setAdActionListener(new IAdListener.AdActionListener() {
            public void onAdImpressionError(AdError error) { calls.add("impressionError " + error.getErrorCode()); }
            public void onAdImpression() { calls.add("impression"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdCompleted() { calls.add("completed"); }
            public void onAdClosed(boolean hasRewarded) { calls.add("closed " + hasRewarded); }
        });
        ad.load();
        until(() -> calls.size() > before);
        return ad;
    }

    /** The activity FullScreenAd.show started, created (shown) through its own intent. */
    private ActivityController<FullScreenAdActivity> shownActivity() {
        // Robolectric records started intents without launching them. Building from this intent
        // gives the activity the extras that show put into it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenAdActivity.class, intent).create();
    }

    @Test
    public void interstitialLoadsFromTheServerAndShowsInTheAdActivity() throws Exception {
        serve("101", "5001");
        SANInterstitial interstitial = load(new SANInterstitial(app, "101"));
        // getAdDetail joins fields with "&&", and its first field is the ad id, "5001" here.
        assertEquals("5001", ((com.brivatix.mads.base.BaseMadsAd) loaded.getSanAd()).getAdDetail().split("&&")[0]);
        assertTrue(interstitial.isAdReady());
        interstitial.show();
        shownActivity().destroy();
        // impression comes when the activity is created and closed when it is destroyed. An
        // interstitial gives no reward, so the close carries false.
        assertEquals("[loaded, impression, closed false]", calls.toString());
        // A shown ad is used up and is no longer ready.
        assertFalse(interstitial.isAdReady());
        assertEquals(1, AdControlManager.getInstance(app).getSavedPlaceDailyShowingCount("101"));
    }

    @Test
    public void rewardedAdReportsTheRewardBeforeItCloses() throws Exception {
        // A 1-second reward, so the 2-second idle passes it: completed comes before the close, and
        // the close carries true.
        serve("102", "5002", 320, 480, 1);
        SANReward reward = load(new SANReward(app, "102"));
        reward.show();
        ActivityController<FullScreenAdActivity> activity = shownActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.destroy();
        assertEquals("[loaded, impression, completed, closed true]", calls.toString());
    }

    @Test
    public void aLoadedAdIsServedFromTheCacheWithoutAskingTheServerAgain() throws Exception {
        serve("103", "5003");
        load(new SANInterstitial(app, "103"));
        // The second load is answered from the cache, which is why the server counts one request.
        load(new SANInterstitial(app, "103"));
        assertEquals("[loaded, loaded]", calls.toString());
        assertEquals(1, server.getAdRequests());
    }

    @Test
    public void theAdRequestCarriesTheAppUserAndDeviceBlocksAndTheAdsStoredForThePlacement() throws Exception {
        serve("110", "5010");
        SANInterstitial interstitial = load(new SANInterstitial(app, "110"));
        JSONObject request = server.getLastAdRequest();
        assertEquals(app.getPackageName(), request.getJSONObject("app_info").getString("app_pkg"));
        assertTrue(request.has("user") && request.has("device_info") && request.has("ts") && request.has("is_ex"));
        // On the first request nothing is stored for the placement, so existed_ad is empty.
        assertEquals(0, request.getJSONArray("existed_ad").length());
        // While the ad is on screen the next one is loaded: the request names the shown ad, which
        // the database holds until the ad closes.
        interstitial.show();
        ActivityController<FullScreenAdActivity> activity = shownActivity();
        // Loading while the first ad is still on screen puts that ad into the request's
        // existed_ad.
        load(new SANInterstitial(app, "110"));
        activity.destroy();
        assertEquals("[loaded, impression, loaded, closed false]", calls.toString());
        // ad_id in existed_ad arrives as the number 5010.
        assertEquals(5010, server.getLastAdRequest().getJSONArray("existed_ad").getJSONObject(0).getInt("ad_id"));
        // Once the ad has closed, the database holds no ads for the placement.
        assertTrue(MadsDatabase.getInstance().getAdsByKey("110").isEmpty());
    }

    @Test
    public void noFillServerErrorsAndShowBeforeLoadReachTheListeners() throws Exception {
        // The app holds no ads at all: the server answers ret_code 10007.
        load(new SANInterstitial(app, "104"));
        // With an ad on another placement, a request for 104 comes back as No Fill (1001) instead
        // of the ret_code error.
        serve("999", "5999");
        load(new SANReward(app, "104"));
        SANInterstitial notLoaded = new SANInterstitial(app, "105");
        load(notLoaded);
        // show before a successful load reports impressionError 1001 and starts no activity, which
        // the last assertion checks.
        notLoaded.show();
        assertEquals("[error 9999 Server: ret_code = 10007, error 1001 No Fill, error 1001 No Fill, impressionError 1001]",
                calls.toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCappedPlacementRefusesTheLoad() throws Exception {
        serve("106", "5006");
        // An ad_control_config entry for pid 106 with p_c_l_d 0 makes the load fail with 2001. No
        // request reaches the server.
        cloud.setConfig(app, "ad_control_config", "[{\"pid\":\"106\",\"p_c_l_d\":0}]");
        load(new SANInterstitial(app, "106"));
        assertEquals("[error 2001 Placement Capped]", calls.toString());
        assertEquals(0, server.getAdRequests());
    }

    /**
     * Every format is requested at AdSize.BANNER. The inner listener forwards to loadListener, so
     * calls records these loads the same way.
     */
    private BaseAdLoaderManager manager(String posId, AdFormat format) {
        return AdLoaderManagerFactory.getAdLoaderManager(app, posId).setAdFormat(format).setAdSize(AdSize.BANNER)
                .setAdListener(new IAdListener.AdLoadInnerListener() {
                    public void onAdLoaded(AdWrapper adWrapper) { loadListener.onAdLoaded(adWrapper); }
                    public void onAdLoadError(AdError adError) { loadListener.onAdLoadError(adError); }
                });
    }

    private void loadThroughTheManager(String posId, AdFormat format) throws Exception {
        // Starts the load directly on the manager, with no SAN ad wrapper around it.
        manager(posId, format).startLoad();
        until(() -> !calls.isEmpty());
        assertEquals("[loaded]", calls.toString());
    }

    @Test
    public void bannerLoadsThroughTheLoaderManagerIntoItsView() throws Exception {
        serve("107", "5007", 320, 50, 0);
        // A new MadsBannerAd has nothing loaded yet.
        assertFalse("not ready before its first load", new MadsBannerAd(app, "107").isAdReady());
        loadThroughTheManager("107", AdFormat.BANNER);
        // SingleImageBanner drew the image and its logo into the MadsBannerView the host shows.
        assertEquals(2, ((MadsBannerView) ((BannerAdWrapper) loaded).getAdView()).getChildCount());
    }

    @Test
    public void nativeAdLoadsThroughTheLoaderManager() throws Exception {
        serve("108", "5008");
        loadThroughTheManager("108", AdFormat.NATIVE);
        assertEquals("5008", ((MadsNativeAd) loaded.getSanAd()).getAdData().getAdId());
    }

    @Test
    public void testSuiteLoadsOneNetworkDirectlyAndRefusesAnUnknownOne() throws Exception {
        serve("109", "5009");
        // The Mads network loads spot 109 directly. An unknown network name fails with
        // UN_SUPPORT_TYPE_ERROR. Each call is awaited on its own, so the two entries keep their
        // order.
        TestSuiteHelper.loadAd(app, "Mads", "109", "109", AdFormat.INTERSTITIAL, null, loadListener);
        until(() -> calls.size() == 1);
        TestSuiteHelper.loadAd(app, "NoSuchNetwork", "109", "109", AdFormat.INTERSTITIAL, null, loadListener);
        until(() -> calls.size() == 2);
        assertEquals("loaded", calls.get(0));
        assertTrue(calls.get(1).startsWith("error " + AdError.UN_SUPPORT_TYPE_ERROR.getErrorCode()));
    }

    @Test
    public void aVideoAdPlayedToItsEndHitsItsTrackingUrlsOnTheServer() throws Exception {
        String track = server.getTrackUrl() + "?e=";
        // A 4000 ms video with no preparation delay, so the quartiles fall at 1000, 2000 and 3000
        // ms.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(4000, 0);
        // Rendering start 1 ms into playback reaches onRenderingStart and, through it,
        // onDurationReady.
        media.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///v.mp4"), media);
        JSONArray events = new JSONArray();
        for (String event : new String[]{"start", "thirdQuartile", "complete"}) {
            events.put(new JSONObject().put("event", event).put("url", track + event));
        }
        // The VAST first-quartile and midpoint URLs get a "vast" prefix, so their hits can be told
        // apart from the ad's own trackers below.
        events.put(new JSONObject().put("event", "firstQuartile").put("url", track + "vastFirstQuartile"))
                .put(new JSONObject().put("event", "midpoint").put("url", track + "vastMidpoint"));
        // A VAST video with a portrait companion; the ad's own first quartile and midpoint URLs join VAST's.
        server.addAd(app.getPackageName(), "111", new JSONObject().put("ad_id", "5011").put("formatid", 1)
                .put("creative", new JSONObject().put("reward_seconds", 1))
                .put("first_quartile_trackers", new JSONArray().put(track + "firstQuartile"))
                .put("midpoint_trackers", new JSONArray().put(track + "midpoint"))
                .put("vast", new JSONObject().put("media_file_url", "file:///v.mp4").put("tracking_events", events)
                        .put("companion_ads", new JSONArray().put(new JSONObject().put("width", 320).put("height", 480)))));
        load(new SANInterstitial(app, "111")).show();
        FullScreenAdActivity activity = shownActivity().get();
        // The video view is the first child of the activity's content view.
        FullScreenVideoView video = (FullScreenVideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480); // the surface starts the play
        // Five seconds cover the 4000 ms video, so the position passes every quartile and playback
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Seven URLs are expected: three VAST-only events, two VAST quartiles and the ad's own two
        // quartile trackers.
        until(() -> server.getTrackedUrls().size() >= 7, () -> "tracked " + server.getTrackedUrls());
        // Hits may arrive in any order, so they are sorted before the comparison.
        assertEquals(List.of("/san/track?e=complete", "/san/track?e=firstQuartile", "/san/track?e=midpoint",
                "/san/track?e=start", "/san/track?e=thirdQuartile", "/san/track?e=vastFirstQuartile",
                "/san/track?e=vastMidpoint"), server.getTrackedUrls().stream().sorted().toList());
    }

    @Test
    public void aClickHitsTheAdsClickTrackingUrlsAndKeepsThemForARetryWhenOneFails() throws Exception {
        String click = server.getTrackUrl() + "?e=click";
        String missing = server.getAdUrl().replace("get_ads", "missing"); // the server answers 404
        server.addAd(app.getPackageName(), "112", new JSONObject().put("ad_id", "5012").put("formatid", 2)
                .put("landing_page", "https://land.example/c").put("creative", new JSONObject().put("title", "Game"))
                .put("click_trackers", new JSONArray().put(click).put(missing)));
        load(new SANInterstitial(app, "112")).show();
        // Clicks the ad's foreground view in the shown activity.
        shownActivity().get().findViewById(R.id.fl_foreground).performClick();
        // Waits until the click URLs have been stored for ad 5012.
        until(() -> !MadsDatabase.getInstance().getTrackUrls(5012).isEmpty());
        // Only the click URL is listed as tracked; the server answers 404 for the other one.
        assertEquals(List.of("/san/track?e=click"), server.getTrackedUrls());
        // Both URLs stay in the database, in the order the ad listed them.
        assertEquals(List.of(click, missing),
                MadsDatabase.getInstance().getTrackUrls(5012).stream().map(TrackUrl::getUrl).toList());
    }

    /** A layer of "network/spot" items for the placement, loaded in the order given, each 60 s after the one before unless that one ends. */
    private void layer(String posId, String... items) throws Exception {
        JSONArray networks = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            // Example: "mads/1133" gives name mads and identity 1133. Item i gets level i + 1, so
            // the first item has level 1.
            String[] item = items[i].split("/");
            networks.put(new JSONObject().put("name", item[0]).put("identity", item[1]).put("level", i + 1));
        }
        // load_mode "level" with delay_time 60000 ms, the 60 s gap described above.
        cloud.setConfig(app, "layer_config", new JSONArray().put(new JSONObject().put("pos_id", posId)
                .put("load_mode", "level").put("delay_time", 60000).put("network_config", networks)).toString());
    }

    @Test
    public void aWaterfallMovesOnWhenItsItemsFailOneRightAfterAnother() throws Exception {
        // The app has no adapter for the first two networks, so each fails as soon as it starts.
        layer("113", "nosuch/1131", "other/1132", "mads/1133");
        serve("1133", "5013");
        // The third item's spot 1133 is the one with an ad, so it is the one that loads.
        load(new SANInterstitial(app, "113"));
        assertEquals("[loaded]", calls.toString());
        // The wrapper names the spot that won.
        assertEquals("1133", loaded.getSpotId());
    }

    @Test
    public void aCancelledLoadEndsWithTheCancelErrorAndStartsNoOtherItem() throws Exception {
        layer("114", "mads/1141", "mads/1142");
        serve("1141", "5014");
        serve("1142", "5015");
        BaseAdLoaderManager manager = manager("114", AdFormat.INTERSTITIAL);
        manager.startLoad();
        // Cancelled straight after the start, while the first item is still running.
        manager.cancelAdLoad("by the app");
        until(() -> !calls.isEmpty());
        // The cancel reason becomes the error message under code 1005.
        assertEquals("[error 1005 by the app]", calls.toString());
        // The running item's ad still arrives (into the cache); the next item is never asked.
        until(() -> AdCacheManager.getInstance().getCachedAdByPlacementId("114") != null);
        // One request means only the first item asked the server.
        assertEquals(1, server.getAdRequests());
    }
}
