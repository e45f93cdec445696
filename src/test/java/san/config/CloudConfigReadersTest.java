package san.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivatix.core.worker.WorkerBalancer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import san.af.SdkInfo;
import san.init.CloudConfigListenerImpl;
import san.mediation.Consent;
import san.settings.PrefsHelper;
import san.settings.SettingsStore;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigReadersTest {

    private Context context;
    private CloudConfigListenerImpl cloud;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        cloud = new CloudConfigListenerImpl();
        ConfigStore.setCloudConfigListener(cloud);
    }

    @Test
    public void fullScreenPointsDefaultUntilTheCloudConfigHasThem() {
        assertEquals(-1, SdkConfig.getSkipPoint());
        assertEquals(0, SdkConfig.getClosePoint());
        assertEquals(-1, SdkConfig.getRewardedTime());
        // Stored as ConfigManager stores a synced key, then read back through the readers.
        cloud.setConfig(context, "full_ad_config", "{\"skip_point\":5,\"close_point\":3,\"rewarded_time\":30}");
        assertEquals(5, SdkConfig.getSkipPoint());
        assertEquals(3, SdkConfig.getClosePoint());
        assertEquals(30, SdkConfig.getRewardedTime());
        cloud.setConfig(context, "full_ad_config", "not json");
        assertEquals(-1, SdkConfig.getSkipPoint());
    }

    @Test
    public void cacheTimeWrittenThroughTheListenerIsReadThroughTheStore() {
        assertFalse(ConfigStore.hasConfig(context, "cache_data_time"));
        cloud.setConfig(context, "cache_data_time", "1234");
        assertEquals(1234L, ConfigStore.getLong(context, "cache_data_time", 0));
        assertTrue(ConfigStore.hasConfig(context, "cache_data_time"));
    }

    @Test
    public void consentIsStoredAndReadBackAfterTheCacheIsGone() throws Exception {
        assertTrue(Consent.isConsentGiven());
        Consent.setConsentGiven(false);
        assertFalse(SettingsStore.getGdprConsent(true));
        Field cached = Consent.class.getDeclaredField("cachedConsent");
        cached.setAccessible(true);
        cached.set(null, null);
        assertFalse(Consent.isConsentGiven());
    }

    @Test
    public void sdkUrlsComeFromTheSettingsOrTheDefault() {
        assertEquals("def", SdkInfo.getConfig("config", "def"));
        new PrefsHelper(context).putString("san_urls", "{\"config\":\"http://127.0.0.1:1/config\"}");
        assertEquals("http://127.0.0.1:1/config", SdkInfo.getConfig("config", "def"));
        assertEquals("def", SdkInfo.getConfig("ad_request", "def"));
        new PrefsHelper(context).putString("san_urls", "{broken");
        assertEquals("def", SdkInfo.getConfig("config", "def"));
    }

    @Test
    public void workerRunsAreThrottledByTheLastRecordedRun() throws Exception {
        assertTrue(WorkerBalancer.isDue(context, "init", 60000));
        assertFalse(WorkerBalancer.isDue(context, "", 60000));
        WorkerBalancer.recordResult(context, "init");
        long end = System.currentTimeMillis() + 5000;
        while (WorkerBalancer.isDue(context, "init", 60000) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(WorkerBalancer.isDue(context, "init", 60000));
        assertTrue(WorkerBalancer.isDue(context, "init", -1));
    }
}
