/*
 * Pairs a value with the uptime in milliseconds when it was wrapped.
 */
package san.bg;

import android.os.SystemClock;

class TimedEntry<T> {

    final T value;
    long timestamp;

    TimedEntry(T value) {
        this.value = value;
        this.timestamp = SystemClock.uptimeMillis();
    }
}
