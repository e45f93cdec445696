/*
 * Tests the SDK's debug settings and the self-check commands sent as "puppy" broadcasts, against a
 * local SanServer whose config URL is stored under san_urls. setUp resets InitManager's static
 * initialized flag by reflection so SanAdSdk.init runs again, sets log level 10, disables the
 * local log store and starts the server; tearDown closes the server and restores the log level and
 * sales mode. The first test stores debug values in the "puppy" preferences before init, then
 * checks the log level, a forced ad id, a forced ad request and the ac_on, ac_check, ac_off and
 * ac_clear commands. The second stores no such values and shows that ac_on then has no effect.
 */
package san.selfcheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static san.util.Await.until;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivatix.api.SanAdSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import san.adload.AdRequest;
import san.bw.ForceAdIdManager;
import san.event.LocalLogStore;
import san.init.InitManager;
import san.log.Logger;
import san.server.SanServer;
import san.settings.PrefsHelper;
import san.stats.StatsManager;
import san.util.ContextHolder;
import san.util.ServerMode;

@RunWith(RobolectricTestRunner.class)
public class DebugCommandTest {

    /**
     * The one event name queried from the local log store.
     */
    private static final String[] NAMES = {"AD_StartLoad"};
    private Application app;
    private SanServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        // Clearing the flag lets SanAdSdk.init run again in each test.
        Field field = InitManager.class.getDeclaredField("initialized");
        field.setAccessible(true);
        ((AtomicBoolean) field.get(null)).set(false);
        // Starting from level 10 means the isDebugEnabled check reflects only what init applies.
        Logger.setLogLevel(10);
        LocalLogStore.setEnabled(false);
        server = new SanServer();
        // The config URL points at the local server, so the SDK fetches its config from there.
        new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl()).toString());
    }

    @After
    public void tearDown() {
        Logger.setLogLevel(10);
        server.close();
        // Sales mode is kept in a static field: it takes the stored false before settings are reset.
        ServerMode.setSalesMode(app, false);
        ServerMode.isSalesMode(app);
    }

    private static int forcedId(String posId) {
        try {
            // Reads the first id in the "aids" array of the request built for the placement, or -1
            // when the request or the array is missing.
            return ForceAdIdManager.getInstance().buildRequest(posId).getJSONArray("aids").getInt(0);
        } catch (Exception e) {
            return -1;
        }
    }

    private void command(String cmd) {
        // The command travels as the cmd extra of a "puppy" broadcast; draining the main looper
        // lets a registered receiver handle it before the test goes on.
        app.sendBroadcast(new Intent("puppy").putExtra("cmd", cmd));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File report() {
        // The self-check report in the app's files directory, which ac_check writes and ac_clear
        // removes.
        return new File(app.getFilesDir(), "self_checker");
    }

    private String text() {
        try {
            return new String(Files.readAllBytes(report().toPath()));
        } catch (Exception e) {
            // A missing or unreadable report reads as empty, so the polling conditions below
            // simply keep waiting.
            return "";
        }
    }

    @Test
    public void puppyCommandsDriveTheSelfCheckAndTheBridgeAppliesTheDebugSettings() throws Exception {
        PrefsHelper puppy = new PrefsHelper(app, "puppy");
        // Stored before init, which reads them; with sale set to 9_3, placement 9 gets the forced
        // ad id 3, as forcedId confirms below.
        puppy.putString("l", "1");
        puppy.putString("sale", "9_3");
        ServerMode.setSalesMode(app, true);
        SanAdSdk.init(app);
        assertTrue("the bridge applies the detailed log level", Logger.isDebugEnabled());
        // The init's worker applies the settings once more on its own thread; the forced id stays.
        until(() -> forcedId("9") == 3);
        // In sales mode the ad request goes to san_urls' forced-request URL and gets the forced ad.
        server.addAd(app.getPackageName(), "9", new JSONObject().put("ad_id", "2"));
        // Two ads are served for placement 9, so the answer shows whether the forced id 3 selected
        // one.
        server.addAd(app.getPackageName(), "9", new JSONObject().put("ad_id", "3"));
        new PrefsHelper(app).putString("san_urls", new JSONObject().put("config", server.getConfigUrl())
                .put("force_ad_request", server.getForceAdUrl()).toString());
        String answer = new AdRequest.Builder(app, "9").build().syncLoad(null);
        assertTrue(answer, answer.contains("\"ad_id\":\"3\"") && !answer.contains("\"ad_id\":\"2\""));

        command("ac_on");
        // ac_on switches the local log store on.
        assertTrue(LocalLogStore.isEnabled());
        HashMap<String, String> kvs = new HashMap<>();
        kvs.put("pid", "p1");
        kvs.put("ad_type", "itl");
        kvs.put("st", "1000");
        kvs.put("et", "900");
        // st is later than et (1000 against 900), an end time before the start, which the check
        // later reports as not expected.
        StatsManager.onEvent(app, "AD_StartLoad", kvs);
        // Events are stored off the test thread, so the test polls until the single event appears.
        until(() -> LocalLogStore.getInstance().query("10", NAMES).size() == 1);

        command("ac_check");
        // The dump writes its four reports in turn.
        until(() -> text().split("groupBy").length == 5);
        String text = text();
        // The report groups the event by pid and ad type, as _p1_itl.
        assertTrue(text, text.contains("groupBy=_p1_itl") && text.contains("isExpected=false [endTS < startTS]"));

        command("ac_off ac_clear");
        assertFalse(LocalLogStore.isEnabled());
        // ac_off switches the store off and ac_clear deletes the report and the stored events.
        until(() -> !report().exists() && LocalLogStore.getInstance().query("10", NAMES).isEmpty());
        StatsManager.onEvent(app, "AD_StartLoad", kvs);
        StatsManager.flush();
        Thread.sleep(100);
        // After the flush and a short wait, the event sent while the store was off is still
        // absent.
        assertTrue(LocalLogStore.getInstance().query("10", NAMES).isEmpty());
    }

    @Test
    public void withTheDebugSwitchOffNoCommandReceiverIsRegistered() throws Exception {
        SanAdSdk.init(app);
        command("ac_on");
        // With no puppy debug values stored, no receiver acts on the broadcast, so the log store
        // stays off.
        assertFalse(LocalLogStore.isEnabled());
    }
}
