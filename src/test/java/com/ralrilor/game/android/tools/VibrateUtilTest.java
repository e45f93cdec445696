/*
 * Checks that VibrateUtil drives the system Vibrator for a one-shot duration, for a pattern with
 * or without a repeat index, and for cancel, and that it does nothing on a device with no
 * vibrator. Each test reads results from Robolectric's ShadowVibrator of the service that the util
 * fetches. The util's cached vibrator is cleared first, so it fetches the current application's
 * service.
 */
package com.ralrilor.game.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VibrateUtilTest {

    private Context context;
    private ShadowVibrator vibrator;

    @Before
    public void setUp() throws Exception {
        // The util keeps the first vibrator it gets; each test starts with a fresh application.
        Field cached = VibrateUtil.class.getDeclaredField("vibrator");
        cached.setAccessible(true);
        // The field is static, so null is passed as the instance.
        cached.set(null, null);
        context = RuntimeEnvironment.getApplication();
        // The shadow of the same service that the util will fetch, so its recorded state reflects
        // the util's calls.
        vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void vibratesForADurationThenCancels() {
        VibrateUtil.vibrate(context, 300);
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());

        VibrateUtil.cancel(context);
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void patternPlaysOnceUnlessARepeatIndexIsGiven() {
        long[] pattern = {0, 100, 50, 200};
        VibrateUtil.vibrate(context, pattern);
        assertArrayEquals(pattern, vibrator.getPattern());
        // A repeat of -1 means the pattern plays once; the one-argument pattern overload passes
        // it.
        assertEquals(-1, vibrator.getRepeat());

        VibrateUtil.vibrate(context, pattern, 2);
        // Repeat index 2 makes playback loop back to pattern[2], the 50 ms pause.
        assertEquals(2, vibrator.getRepeat());
    }

    @Test
    public void deviceWithoutVibratorIsLeftAlone() {
        // With no vibrator reported, none of the util's calls reach the service.
        vibrator.setHasVibrator(false);

        VibrateUtil.vibrate(context, 300);
        VibrateUtil.vibrate(context, new long[] {0, 100});
        assertFalse(vibrator.isVibrating());

        VibrateUtil.cancel(context);
        // isCancelled stays false, which shows that cancel was skipped too and not just turned
        // into a no-op.
        assertFalse(vibrator.isCancelled());
    }
}
