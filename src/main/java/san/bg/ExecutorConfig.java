/*
 * Holds a public, mutable, shared retry ceiling that starts at 14.
 */
package san.bg;

public class ExecutorConfig {
    public static int MAX_RETRY_COUNT = 14;
}
