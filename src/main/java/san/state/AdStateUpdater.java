package san.state;

import san.ad.AdData;

/**
 * Updates an ad's state for the SAN bridge; a web ad's click (san.bg.AdInfo) sends one. This SDK
 * keeps no ad state, so nothing changes.
 */
public class AdStateUpdater {

    public static void update(AdData adData) {
    }
}
