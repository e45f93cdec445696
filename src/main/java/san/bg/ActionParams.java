package san.bg;

import san.ad.AdData;

/**
 * What one click asks for: the ad, its deep link and landing page, and the ad's action type.
 */
public class ActionParams {
    public AdData adData;
    public String deepLink;
    public String landingPage;
    public boolean coldStart;
    public int actionType;
    public boolean backupDisabled;
    public SourceType sourceType;

    public ActionParams(AdData adData, String deepLink, String landingPage, boolean coldStart) {
        this.adData = adData;
        this.deepLink = deepLink;
        this.landingPage = landingPage;
        this.coldStart = coldStart;
        this.actionType = adData == null ? 0 : adData.getActionType();
    }
}
