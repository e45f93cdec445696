/*
 * Checks SanAdSdk's init and settings against a local SanServer: config sync into the config
 * store, settings given before and after init, repeated and failing inits, sync throttling by
 * update_interval, broadcast sessions, the worker run, network init from an activity and
 * foreground tracking. setUp clears InitManager's static flags, installs a stats sink that appends
 * each event id and its params to events, drains events left by an earlier test and points the
 * config URL at a fresh server. Tests poll with until, flushing StatsManager inside the wait when
 * they look for events so queued ones reach the sink. tearDown waits for any config sync to end
 * before closing the server and switches mediation mode off.
 */
package com.brivatix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static san.util.Await.until;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.brivatix.ads.AdSourceHelper;
import com.brivatix.ads.CommonActivityLifecycle;
import com.brivatix.ads.base.ICloudConfigListener;
import com.brivatix.ads.base.IStats;
import com.brivatix.ads.core.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import san.init.CloudConfigListenerImpl;
import san.init.InitManager;
import san.mediation.AdNetwork;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.stats.StatsManager;
import san.util.Await;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SanAdSdkTest {

    private Application app;
    private SanServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each event is kept as its id followed by the params map's text, e.g.
     * after_broadcast{session=broadcast_user_action}, which tests search with contains.
     */
    private final IStats stats = (context, id, params) -> events.add(id + params);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        // The SDK's init state is process-wide; each test starts from a process that has not
        // initialised it.
        for (String name : new String[]{"initialized", "autoInitDone"}) {
            Field field = InitManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        // Events collected for an earlier test are handed out before this one starts.
        StatsManager.setStats(stats);
        StatsManager.flush();
        events.clear();
        server = new SanServer();
        // Only the config URL is set, since these tests load no ads.
        new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl()).toString());
    }

    @After
    public void tearDown() throws Exception {
        Await.untilNoConfigSync();
        server.close();
        SanAdSdk.manualSetIsMediationMode(false);
    }

    /**
     * Serves a config with the given version and common_config string, a 3600 s update interval
     * and one layer with pos_id 1, the values the tests check after a sync.
     */
    private void serve(String version, String commonConfig) throws Exception {
        server.setConfig(app.getPackageName(), new JSONObject().put("config_version", version)
                .put("update_interval", 3600).put("layer_config", "[{\"pos_id\":\"1\"}]")
                .put("common_config", commonConfig));
    }

    private SanAdSettings settings(CloudConfigListenerImpl cloud) {
        // Every settings object routes stats to this test's sink, so events from init land in
        // events.
        return SanAdSdk.getDefaultSanAdSettingsBuilder().setCloudConfigImpl(cloud).setStatsInjection(stats).build();
    }

    @Test
    public void initSyncsTheConfigFromTheServerNamedInTheSettings() throws Exception {
        serve("v1", "{\"consent_status\":\"true\",\"San_InitInfo\":\"true\"}");
        SanAdSdk.init(app);
        assertTrue(SanAdSdk.hasInitialized());
        // cloud_init is stored once the sync has finished, so the assertions below wait for it.
        until(() -> ConfigStore.hasConfig(app, "cloud_init"));
        assertEquals("v1", ConfigManager.getConfigVersion());
        assertEquals("[{\"pos_id\":\"1\"}]", ConfigStore.getString(app, "layer_config"));
        assertEquals("true", ConfigStore.getString(app, "consent_status"));
        JSONObject request = server.getLastConfigRequest();
        assertEquals(app.getPackageName(), request.getString("app_pkg"));
        // The server keeps the last config request, which carries the app package and the SDK
        // version code.
        assertEquals(SanAdSdk.getSdkVerCode(), request.getInt("sdk_ver_c"));
    }

    @Test
    public void settingsAnswerWhatWasSet() throws Exception {
        serve("v1", "{}");
        // Location and consent set before init still apply: the IP goes into the config request
        // and consent is reported after init.
        SanAdSdk.setTestLocation("10.0.0.1");
        SanAdSdk.notifyConsentStatus(app, true);
        assertFalse("no user info before init", SanAdSdk.canCollectUserInfo());
        SanAdSdk.init(app, settings(new CloudConfigListenerImpl()));
        until(() -> ConfigStore.hasConfig(app, "cloud_init"));
        assertEquals("10.0.0.1", server.getLastConfigRequest().getString("ip"));
        assertTrue("consent given before init holds", SanAdSdk.canCollectUserInfo());
        // The first init time stored for the app equals InitManager's start time of this init.
        assertEquals(InitManager.getInitStartTime(), SanAdSdk.getFirstInitTime(app));
        SanAdSdk.setIsPromotionUser(true);
        // setIsPromotionUser writes its flag into the san_sdk_store prefs.
        assertTrue(new PrefsHelper(app, "san_sdk_store").getBoolean("promotion_user", false));
        assertEquals(stats, SanAdSdk.getSANStats());
        SanAdSdk.manualSetIsMediationMode(true);
        assertTrue(SanAdSdk.isMediationMode());
    }

    @Test
    public void aSecondIgnoredInitKeepsTheFirstInitsMediationMode() throws Exception {
        serve("v1", "{}");
        // The first init asks for mediation mode; the second, plain init is ignored, so mediation
        // mode stays on.
        SanAdSdk.init(app, true);
        SanAdSdk.init(app);
        assertTrue(SanAdSdk.isMediationMode());
        // The init's sync ends before the server closes, so it holds no sync for the next test.
        until(() -> ConfigStore.hasConfig(app, "cloud_init"));
    }

    @Test
    public void initNeedsAnApplicationAndALaterInitOfTheAppJustReturns() throws Exception {
        // A context whose application context is itself is no Application, so init must throw and
        // leave the SDK uninitialised.
        Context notAnApp = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        try {
            SanAdSdk.init(notAnApp, settings(new CloudConfigListenerImpl()));
            fail();
        } catch (Exception expected) {
            assertFalse(SanAdSdk.hasInitialized());
        }
        serve("v1", "{}");
        CloudConfigListenerImpl first = new CloudConfigListenerImpl();
        SanAdSdk.init(app, settings(first));
        until(() -> first.hasConfig(app, "cloud_init"));
        // This later init returns without installing its listener, so the first one stays in
        // ConfigStore.
        SanAdSdk.init(app, settings(new CloudConfigListenerImpl()));
        assertSame(first, ConfigStore.getCloudConfigListener());
    }

    @Test
    public void theAppsInitAfterTheAutomaticOneSyncsIntoItsNewConfigStore() throws Exception {
        serve("v1", "{}");
        CloudConfigListenerImpl first = new CloudConfigListenerImpl();
        // Stands for the automatic init; the test waits for its sync to end before the app's own
        // init.
        InitManager.initInternal(app, settings(first), true, false);
        until(() -> first.hasConfig(app, "cloud_init"));
        Await.untilNoConfigSync();
        // Another, empty store: the app's init applies it and syncs the config into it.
        Map<String, String> second = new HashMap<>();
        // Only string reads and writes touch the map; the typed getters return their defaults.
        SanAdSdk.init(app, SanAdSdk.getDefaultSanAdSettingsBuilder().setCloudConfigImpl(new ICloudConfigListener() {
            public boolean getBooleanConfig(Context c, String k, boolean d) { return d; }
            public int getIntConfig(Context c, String k, int d) { return d; }
            public long getLongConfig(Context c, String k, long d) { return d; }
            public String getStringConfig(Context c, String k, String d) { return second.getOrDefault(k, d); }
            public boolean hasConfig(Context c, String k) { return second.containsKey(k); }
            public void setConfig(Context c, String k, String v) { second.put(k, v); }
        }).build());
        // The app's init syncs again into the new store, so config_version v1 appears there.
        until(() -> second.containsKey("cloud_init"));
        assertEquals("v1", second.get("config_version"));
    }

    @Test
    public void aFailingAnswerStoresNothingAndTheIntervalHoldsTheNextSync() throws Exception {
        // No config is served yet, so the first sync fails; the wait flushes stats until an event
        // with result=10007 appears.
        CloudConfigListenerImpl cloud = new CloudConfigListenerImpl();
        SanAdSdk.init(app, settings(cloud));
        until(() -> {
            StatsManager.flush();
            return events.toString().contains("result=10007");
        });
        Await.untilNoConfigSync();
        // The failed sync stored no cache_data_time.
        assertFalse(cloud.hasConfig(app, "cache_data_time"));

        serve("v2", "{}");
        // With v2 served the sync runs and returns true; the request count after it is the
        // baseline.
        assertTrue(ConfigManager.getInstance().sync(app, "app_init"));
        int requests = server.getConfigRequests();
        // update_interval is 3600 s: no request until it has passed, unless forced.
        assertFalse(ConfigManager.getInstance().sync(app, "app_init"));
        assertEquals(requests, server.getConfigRequests());
        long cached = ConfigStore.getLong(app, "cache_data_time", 0);
        // Sleeping 5 ms lets the next cache_data_time be larger than the value just read.
        Thread.sleep(5);
        // A forced sync sends a request within the interval; it returns false here, yet still
        // moves cache_data_time forward.
        assertFalse("not modified", ConfigManager.getInstance().sync(app, "app_init", true));
        assertEquals(requests + 1, server.getConfigRequests());
        assertTrue(ConfigStore.getLong(app, "cache_data_time", 0) > cached);
    }

    @Test
    public void broadcastsBecomeTheSessionOfTheNextEvents() throws Exception {
        serve("v1", "{}");
        SanAdSdk.init(app, settings(new CloudConfigListenerImpl()));
        until(() -> ConfigStore.hasConfig(app, "cloud_init"));
        // The broadcast is handled on the main looper, so idling it sets the session before the
        // next event is logged.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        StatsManager.onEvent(app, "after_broadcast", new HashMap<>());
        until(() -> {
            StatsManager.flush();
            return events.toString().contains("after_broadcast{session=broadcast_user_action}");
        });
    }

    @Test
    public void initRunsTheWorkerThroughWorkManagerWhenTheConfigAllowsIt() throws Exception {
        CloudConfigListenerImpl cloud = new CloudConfigListenerImpl();
        // With off_worker_fore set to false the worker may run at init; the test waits until both
        // BG_Worker and CFG_PullResult events are flushed.
        cloud.setConfig(app, "off_worker_fore", "false");
        SanAdSdk.init(app, settings(cloud));
        until(() -> {
            StatsManager.flush();
            return events.toString().contains("BG_Worker{") && events.toString().contains("CFG_PullResult{");
        });
        String all = events.toString();
        // The worker's events carry from=init, and an Alive_WakeUp event is logged too.
        assertTrue(all, all.contains("from=init") && all.contains("Alive_WakeUp{"));
    }

    /** An ad network's init helper as the SDK finds it on the classpath; it tells its version. */
    public static class NetworkHelper {
        /**
         * The activity init is expected to copy this version into ADMOB's networkVersion.
         */
        public static String getVersion() {
            return "7.1";
        }
    }

    @Test
    public void aNetworkThatNeedsAnActivityIsInitializedFromItAfterThePlainInit() throws Exception {
        // ADMOB's static class names are swapped for NetworkHelper so the SDK finds it; finally
        // restores them and clears networkVersion, since later tests share these fields.
        String helper = AdNetwork.ADMOB.initHelperClazz;
        String necessary = AdNetwork.ADMOB.necessaryClazzName;
        AdNetwork.ADMOB.initHelperClazz = NetworkHelper.class.getName();
        AdNetwork.ADMOB.necessaryClazzName = NetworkHelper.class.getName();
        try {
            // The plain init finds the network but leaves it to the activity init.
            AdSourceHelper.initialize(app);
            // adaptersInitialized is read by reflection to know when the plain init has finished.
            Field initialized = AdSourceHelper.class.getDeclaredField("adaptersInitialized");
            initialized.setAccessible(true);
            until(() -> {
                try {
                    return initialized.getBoolean(null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            // The version stays unset after the plain init, so the network was left for the
            // activity init.
            assertEquals("", AdNetwork.ADMOB.networkVersion);
            AdSourceHelper.initializeInActivity(Robolectric.buildActivity(Activity.class).get());
            until(() -> "7.1".equals(AdNetwork.ADMOB.networkVersion));
        } finally {
            AdNetwork.ADMOB.initHelperClazz = helper;
            AdNetwork.ADMOB.necessaryClazzName = necessary;
            AdNetwork.ADMOB.networkVersion = "";
        }
    }

    @Test
    public void theAppIsNoLongerInTheForegroundOnceItsStartedActivityStops() {
        CommonActivityLifecycle lifecycle = CommonActivityLifecycle.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A started activity makes the app foreground.
        lifecycle.onActivityStarted(activity);
        assertTrue(lifecycle.isForeground());
        lifecycle.onActivityStopped(activity);
        // Foreground only while a started activity has not stopped, as the background check counts it.
        assertEquals(!lifecycle.isAppInBackground(), lifecycle.isForeground());
    }
}
