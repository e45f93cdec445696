/*
 * Measures nanoTime intervals: elapsed gives the time since start, lap the time since the previous
 * lap or start. Before start both read from zero.
 */
package san.ax;

public final class Stopwatch {
  private long lastNanos;
  private long startNanos;

  public Stopwatch start() {
    lastNanos = startNanos = System.nanoTime();
    return this;
  }

  public long elapsed() {
    return System.nanoTime() - startNanos;
  }

  public long lap() {
    long now = System.nanoTime();
    long diff = now - lastNanos;
    lastNanos = now;
    return diff;
  }
}
