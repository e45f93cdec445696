/*
 * Robolectric tests for ActivityHolder, DeviceStatus and StackTraces, run against the test
 * application. setUp passes the application to ActivityHolder and clears EventCenter's shared list
 * of dispatched events, so each test sees only the events its own activity lifecycle produces. The
 * first two tests drive real lifecycle steps through ActivityController and check the foreground
 * flag, the current activity and the dispatched event types. The third checks a package lookup, a
 * secure-settings lookup and stack trace formatting.
 */
package enhance.launchutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import en.hance.launchsdk.launch.TaskActivity;
import enhance.event.EventCenter;
import enhance.event.EventType;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private Application app;
    private List<EventType> events;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // init runs before any activity is built, so the holder receives the lifecycle callbacks
        // the tests assert on.
        ActivityHolder.init(app);
        // The list belongs to the EventCenter singleton and outlives each test; without the clear,
        // earlier events would break the exact-list assertions below.
        events = EventCenter.getInstance().dispatched;
        events.clear();
    }

    @Test
    public void tracksForegroundAndCurrentActivityAndDispatchesResumeAndStop() {
        // setup() runs create, start and resume, which is why the app already counts as in the
        // foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityHolder.isAppInForeground());
        assertSame(controller.get(), ActivityHolder.getCurrentActivity());

        // Pausing alone clears the foreground flag; stop is not needed for it.
        controller.pause();
        assertFalse(ActivityHolder.isAppInForeground());
        controller.stop();
        // Only resume and stop reach the list, in that order; create, start and pause dispatch
        // nothing.
        assertEquals(Arrays.asList(EventType.ACTIVITY_RESUMED, EventType.ACTIVITY_STOPPED), events);
    }

    @Test
    public void taskActivityCountsButSendsNoEventAndANullActivityIsIgnored() {
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        assertTrue(ActivityHolder.isAppInForeground());
        // Passing null leaves the tracked activity in place, as the next assertion shows.
        ActivityHolder.setCurrentActivity(null);
        assertSame(controller.get(), ActivityHolder.getCurrentActivity());

        controller.pause().stop();
        assertFalse(ActivityHolder.isAppInForeground());
        // TaskActivity still moves the foreground flag but dispatches neither a resume nor a stop
        // event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void deviceStatusAndStackTracesAnswerFromTheAppContext() {
        // Robolectric's package manager starts without the store package, so the answer stays
        // false until installPackage adds it.
        assertFalse(DeviceStatus.isGooglePlayInstalled());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(DeviceStatus.isGooglePlayInstalled());

        String key = "enabled_notification_listeners";
        // The value lists components separated by a colon; the check is true while one of them
        // carries this app's package name and false once only the other app's entry remains.
        Settings.Secure.putString(app.getContentResolver(), key, "other.app/.L:" + app.getPackageName() + "/.L");
        assertTrue(DeviceStatus.isNotificationListenerEnabled());
        Settings.Secure.putString(app.getContentResolver(), key, "other.app/.L");
        assertFalse(DeviceStatus.isNotificationListenerEnabled());

        // The trace begins with the outer exception's class and message and shows the cause on a
        // "Caused by:" line.
        String trace = StackTraces.getStackTraceString(new RuntimeException("outer", new IllegalStateException("inner")));
        assertTrue(trace.startsWith("java.lang.RuntimeException: outer"));
        assertTrue(trace.contains("Caused by: java.lang.IllegalStateException: inner"));
    }
}
