package san.report;

import java.util.List;

import san.ad.AdData;

/**
 * Reports an ad event that the SAN bridge is sent. Nothing in this SDK sends one, so nothing is
 * reported.
 */
public class AdEventReporter {

    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public void report(AdData adData, List<String> adUnitIds) {
    }
}
