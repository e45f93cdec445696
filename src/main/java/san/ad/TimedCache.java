package san.ad;

import android.os.SystemClock;

/**
 * Holds a value until its time to live runs out; update stores a new value with a new time.
 */
public class TimedCache {
    private Object value;
    private boolean expired;
    private long expiresAt;

    public TimedCache(Object value, boolean expired, long ttlMillis) {
        update(value, ttlMillis);
        this.expired = expired;
    }

    public void update(Object value, long ttlMillis) {
        this.value = value;
        this.expired = false;
        this.expiresAt = SystemClock.elapsedRealtime() + ttlMillis;
    }

    public boolean isExpired() {
        return expired || SystemClock.elapsedRealtime() >= expiresAt;
    }

    public Object get() {
        return value;
    }
}
