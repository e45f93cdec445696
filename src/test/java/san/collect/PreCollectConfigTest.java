/*
 * Checks that PreCollectConfig.shouldPreCollect answers true on its first call and false on an
 * immediate repeat the same day, after ContextHolder receives the test application.
 */
package san.collect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PreCollectConfigTest {

    @Test
    public void preCollectRunsAtMostOnceADay() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        assertTrue(PreCollectConfig.shouldPreCollect());
        assertFalse(PreCollectConfig.shouldPreCollect());
    }
}
