/*
 * Tests the stats path: stats, a lambda standing in for the host's IStats, records each event as
 * its id followed by its params, and await keeps flushing StatsManager until every given fragment
 * shows up. The first test forces a fresh SanAdSdk.init against a local SanServer config to check
 * the San_InitInfo report. The second checks sampling, then the event cap, upload interval and
 * on/off switch that cloud config sets for StatsCollector.
 */
package san.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivatix.ads.base.IStats;
import com.brivatix.api.SanAdSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import san.init.CloudConfigListenerImpl;
import san.init.InitManager;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.util.Await;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class StatsPathTest {

    private Application app;
    private CloudConfigListenerImpl cloud;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The params' string form follows the id directly, which is why fragments such as
     * San_InitInfo{ and marker{ can be searched for.
     */
    private final IStats stats = (context, id, params) -> events.add(id + params);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        cloud = new CloudConfigListenerImpl();
        StatsManager.setStats(stats);
        // Delivers anything earlier tests left queued before the list is emptied, so it is not
        // counted here.
        StatsManager.flush();
        events.clear();
    }

    private String await(String... parts) throws InterruptedException {
        BooleanSupplier all = () -> {
            // Flushing on every poll pushes queued events to the lambda; after about 30 s
            // Await.until fails the test, showing the events collected.
            StatsManager.flush();
            for (String part : parts) {
                if (!events.toString().contains(part)) {
                    return false;
                }
            }
            return true;
        };
        Await.until(all, events::toString);
        return events.toString();
    }

    @Test
    public void initAndConfigReportersReachTheInjectedStats() throws Exception {
        // Clearing InitManager's static initialized flag lets this test's SanAdSdk.init run even
        // if another test in the process already initialized.
        Field initialized = InitManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        // A sync still running from an earlier test would drop this init's sync.
        Await.untilNoConfigSync();
        cloud.setConfig(app, "San_InitInfo", "true");
        try (SanServer server = new SanServer()) {
            // The served config carries version v7, and cv=v7 in the report shows that init's sync
            // reached this server, whose URL is stored under san_urls next.
            server.setConfig(app.getPackageName(), new JSONObject().put("config_version", "v7")
                    .put("update_interval", 3600).put("common_config", "{}"));
            new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl()).toString());
            SanAdSdk.init(app, SanAdSdk.getDefaultSanAdSettingsBuilder().setCloudConfigImpl(cloud).setStatsInjection(stats).build());
            String all = await("San_InitInfo{", "result=10000", "cv=v7");
            assertTrue(all, all.contains("process=" + app.getPackageName()) && all.contains("gp_ic=false")
                    && all.contains("duration=") && all.contains("m=ccf") && all.contains("portal="));
            // Sent at most once a day ("San_InitInfo" hours, 24 by default).
            events.clear();
            // A second collection right away is expected to send nothing; waiting for the later
            // marker event gives such a report time to arrive before its absence is checked.
            AdCommonStats.collectSanInitInfo(app, System.currentTimeMillis(), 0);
            AdCommonStats.onEvent(app, "marker", new HashMap<>());
            assertFalse(await("marker{").contains("San_InitInfo"));
        }
    }

    @Test
    public void collectorKeepsTheNewestAndASessionSendsThemAfterTheMinimumInterval() throws Exception {
        for (int i = 0; i < 20; i++) {
            StatsManager.onRandomEvent(app, "sampled", new HashMap<>());
        }
        for (int i = 0; i < 1200 && events.size() < 20; i++) {
            StatsManager.flush();
            Thread.sleep(25);
        }
        assertEquals("every event is sent at the default sampling limit", 20, events.size());
        events.clear();

        ConfigStore.setCloudConfigListener(cloud);
        cloud.setConfig(app, "ad_san_stats_config", "{}");
        cloud.setConfig(app, "max_upload_events", "2");
        // With max_upload_events 2, three collected events leave only the newest two, e2 then e3,
        // once a session may send.
        for (String id : new String[]{"e1", "e2", "e3"}) {
            StatsCollector.getInstance().onEvent(id, null, 0, null);
        }
        StatsManager.onSession(app, "s1");
        assertTrue("60 s have not passed since the last flush", events.isEmpty());
        cloud.setConfig(app, "min_upload_interval", "0");
        StatsManager.onSession(app, "s2");
        assertEquals(2, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("e2") && events.get(1).startsWith("e3"));

        // With the switch off, a new event is not delivered even after a flush, so the count stays
        // at 2.
        cloud.setConfig(app, "san_stats_enable", "false");
        StatsCollector.getInstance().onEvent("off", null, 0, null);
        StatsManager.flush();
        assertEquals(2, events.size());
    }
}
