package san.util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivatix.ads.core.ConfigManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Waits in a test for work on other threads, running the main looper meanwhile, for up to about 30 s.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        until(condition, () -> "condition not reached");
    }

    public static void until(BooleanSupplier condition, Supplier<String> failure) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            fail(failure.get());
        }
    }

    /** Waits until no config sync holds ConfigManager's one-at-a-time flag, so none holds off a later test's sync. */
    public static void untilNoConfigSync() throws Exception {
        Field field = ConfigManager.class.getDeclaredField("sSyncing");
        field.setAccessible(true);
        AtomicBoolean syncing = (AtomicBoolean) field.get(null);
        until(() -> !syncing.get());
    }
}
