package san.state;

import san.ad.AdData;

/**
 * Updates an ad's state for the SAN bridge. Nothing in this SDK sends one, so nothing changes.
 */
public class AdStateUpdater {

    public static void update(AdData adData) {
    }
}
