package san.action;

import san.ad.AdData;

/**
 * An ad's action that waits to be run: the url it opens (the default url when it has none), the
 * ad's action type, and what triggered it.
 */
public class ActionInfo {
    public AdData adData;
    public String url;
    public String defaultUrl;
    public String triggerType;
    public int actionType;

    public ActionInfo(AdData adData, String url) {
        this.adData = adData;
        this.url = url;
        this.defaultUrl = AdLinkOpener.getFallbackUrl(adData);
        this.actionType = adData == null ? 0 : adData.getActionType();
    }
}
