/*
 * Counts down to a deadline on a Handler and calls onTick about once per interval, then onFinish
 * when time runs out. start fixes the deadline against elapsedRealtime and posts message 1. Each
 * handled message reschedules the next one, so only one message is pending at a time. cancel sets
 * a flag and removes the pending message.
 */
package san.ab;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    private boolean cancelled = false;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the callbacks
     * run on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // This catches a message that was already being handled when cancel ran.
            if (CountdownTimer.this.cancelled) {
                return true;
            } else {
                long millisLeft = CountdownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    CountdownTimer.this.onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    CountdownTimer.this.onTick(millisLeft);
                    long interval = CountdownTimer.this.countDownInterval;

                    // If less than one interval is left, the next message waits out the remainder
                    // so that it lands at or after the deadline and reaches onFinish.
                    long delay = millisLeft;
                    if (millisLeft >= interval) {
                        // skip any intervals already consumed by onTick
                        for(delay = lastTickStart + interval - SystemClock.elapsedRealtime(); delay < 0L; delay += interval) {
                        }
                    }

                    CountdownTimer.this.handler.sendMessageDelayed(CountdownTimer.this.handler.obtainMessage(1), delay);
                }

                return true;
            }
        }
    });

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized void cancel() {
        this.cancelled = true;
        this.handler.removeMessages(1);
    }

    /**
     * A duration of zero or less calls onFinish right away on the calling thread, with no ticks.
     */
    public final synchronized CountdownTimer start() {
        this.cancelled = false;
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }
}
