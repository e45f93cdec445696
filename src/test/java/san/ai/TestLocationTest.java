package san.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.collect.PreCollectConfig;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class TestLocationTest {

    @Test
    public void countryCodeSetsTheStoredTestLocation() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        TestLocation.setTestLocation("xx");
        TestLocation.setTestLocation("jp");
        Pair<String, String> location = TestLocation.getTestLocation();
        assertEquals("36.2", location.first);
        assertEquals("138.25", location.second);
    }

    @Test
    public void preCollectRunsAtMostOnceADay() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        assertTrue(PreCollectConfig.shouldPreCollect());
        assertFalse(PreCollectConfig.shouldPreCollect());
    }
}
