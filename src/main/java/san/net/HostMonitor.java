/*
 * Keeps a failure count for each host for the life of the process, and logs the running total on
 * every report.
 */
package san.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import san.log.Logger;

/**
 * Counts the bad answers of each host.
 */
public class HostMonitor {

    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public static void reportFailure(String host) {
        // merge adds one atomically for each host, so concurrent reports are not lost. The first
        // report for a host yields 1.
        int count = failures.merge(host, 1, Integer::sum);
        Logger.warn("HostMonitor", host + " failed " + count + " time(s)");
    }
}
