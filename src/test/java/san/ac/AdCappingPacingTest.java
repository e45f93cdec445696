/*
 * Tests show and load caps (AdCapping) and pacing intervals (AdPacing) against an ad control
 * config set through the cloud config listener. setUp clears AdControlManager's static singleton
 * by reflection, so each test gets a fresh manager with no recorded shows or loads, and then
 * installs the config. The tests record shows and loads through recordShow and
 * recordPlacementLoad, then query by placement id and spot network id.
 */
package san.ac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import san.init.CloudConfigListenerImpl;
import san.util.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class AdCappingPacingTest {

    private Context context;
    private AdControlManager control;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without this reset the singleton would keep the counts recorded by the previous test.
        Field instance = AdControlManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CloudConfigListenerImpl cloud = new CloudConfigListenerImpl();
        ConfigStore.setCloudConfigListener(cloud);
        // Placement p1 carries the caps and p2 the pacing intervals; p2's 60000 ms is one minute,
        // which neither test waits out.
        cloud.setConfig(context, "ad_control_config", "[{\"pid\":\"p1\",\"p_c_s_d\":2,\"p_c_l_h\":1,"
                + "\"s\":[{\"n_id\":\"mads\",\"s_c_s_h\":1}]},"
                + "{\"pid\":\"p2\",\"p_p_l\":60000,\"s\":[{\"n_id\":\"mads\",\"s_p_s\":60000}]}]");
        control = AdControlManager.getInstance(context);
    }

    @Test
    public void showsAndLoadsCountAgainstTheConfiguredCaps() {
        assertFalse(AdCapping.isPlaceOutOfCap(context, "p1"));
        assertFalse(AdCapping.isSpotOutOfCap(context, "p1", "mads", false));
        control.recordShow("p1", "mads");
        // Spot hourly show cap 1 is reached; the placement's daily cap 2 still has room.
        assertTrue(AdCapping.isSpotOutOfCap(context, "p1", "mads", false));
        // The spot cap counts per network, so another network in the same placement is still free.
        assertFalse(AdCapping.isSpotOutOfCap(context, "p1", "other", false));
        assertFalse(AdCapping.isPlaceOutOfCap(context, "p1"));
        // The hourly load cap counts only when the caller asks for load caps.
        control.recordPlacementLoad("p1");
        assertTrue(AdCapping.isPlaceOutOfCap(context, "p1", true));
        assertFalse(AdCapping.isPlaceOutOfCap(context, "p1", false));
        // This second show, on another network, brings p1 to 2 placement shows and reaches its
        // daily cap, so placement shows count across networks.
        control.recordShow("p1", "admob");
        assertTrue(AdCapping.isPlaceOutOfCap(context, "p1"));
        // A placement without a config entry has no cap.
        control.recordShow("p3", "mads");
        assertFalse(AdCapping.isPlaceOutOfCap(context, "p3", true));
    }

    @Test
    public void pacingHoldsUntilTheIntervalHasPassed() {
        assertFalse(AdPacing.isPlacementInPacing(context, "p2"));
        control.recordPlacementLoad("p2");
        // One recorded load starts p2's 60000 ms interval, and the test finishes well inside it.
        assertTrue(AdPacing.isPlacementInPacing(context, "p2"));
        // Pacing is per placement: p1 has no interval configured and no load recorded here.
        assertFalse(AdPacing.isPlacementInPacing(context, "p1"));
        assertFalse(AdPacing.isSpotInPacing(context, "p2", "mads"));
        control.recordShow("p2", "mads");
        assertTrue(AdPacing.isSpotInPacing(context, "p2", "mads"));
        // Spot pacing is per network, so the admob spot is not held.
        assertFalse(AdPacing.isSpotInPacing(context, "p2", "admob"));
    }
}
