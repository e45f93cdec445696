/*
 * Checks WorkerBalancer's throttle: a run for a source is due before any result is recorded, not
 * due within the interval once one is, and due anyway with an interval of -1. setUp installs a
 * fresh CloudConfigListenerImpl in ConfigStore before each test.
 */
package com.brivatix.core.worker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import san.init.CloudConfigListenerImpl;
import san.util.ConfigStore;
import san.util.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class WorkerBalancerTest {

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
    public void workerRunsAreThrottledByTheLastRecordedRun() throws Exception {
        // No run of init is recorded yet, so it is due for a 60000 ms interval.
        assertTrue(WorkerBalancer.isDue(context, "init", 60000));
        assertFalse(WorkerBalancer.isDue(context, "", 60000));
        WorkerBalancer.recordResult(context, "init");
        // Polls every 20 ms for up to 5 s, since the recorded run may show up only after a delay.
        long end = System.currentTimeMillis() + 5000;
        while (WorkerBalancer.isDue(context, "init", 60000) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(WorkerBalancer.isDue(context, "init", 60000));
        // An interval of -1 makes the run due despite the recorded one.
        assertTrue(WorkerBalancer.isDue(context, "init", -1));
    }
}
