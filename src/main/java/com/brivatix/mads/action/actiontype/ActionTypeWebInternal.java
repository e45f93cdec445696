/*
 * Handles an ad click under action type 3 by opening its link through AdLinkOpener with the ad's
 * fallback URL. Online, it always opens the link and also hands ads with placement info to
 * BridgeManager. Offline, placement ads go only to the bridge, ads whose loader class passes
 * OfflineChecker go to OfflineNetGuide, and the rest still try the link.
 */
package com.brivatix.mads.action.actiontype;

import android.content.Context;

import com.brivatix.bridge.BridgeManager;
import com.brivatix.common.offline.OfflineNetGuide;

import san.action.AdLinkOpener;
import san.ad.AdData;
import san.bg.ActionParams;
import san.bg.ActionType;
import san.bg.ActionResult;
import san.log.Logger;
import san.util.OfflineChecker;

public class ActionTypeWebInternal implements ActionType {

    @Override
    public int getActionType() {
        return 3;
    }

    @Override
    public ActionResult performAction(Context context, AdData ad, String link, ActionParams params) {
        AdLinkOpener.openUrl(link, ad, AdLinkOpener.getFallbackUrl(ad));
        if (ad.getPlacementInfo() != null) {
            BridgeManager.handleRequest(context, ad, true, "cardnonbutton");
        }
        // Reports handled as true whatever openUrl or the bridge returned.
        return new ActionResult.Builder(true).build();
    }

    @Override
    public ActionResult performActionWhenOffline(Context context, AdData ad, String link, ActionParams params) {
        // Placement ads return here with the bridge's result, so the link is never opened offline.
        if (ad.getPlacementInfo() != null) {
            boolean handled = BridgeManager.handleRequest(context, ad, true, "cardnonbutton");
            return new ActionResult.Builder(handled).build();
        }
        boolean isOfflineLink = OfflineChecker.isOfflineCapable(ad.getLoaderClassName());
        boolean handleUrl;
        if (isOfflineLink) {
            handleUrl = OfflineNetGuide.start(context, ad);
        } else {
            handleUrl = AdLinkOpener.openUrl(link, ad, AdLinkOpener.getFallbackUrl(ad));
            Logger.log("ActionTypeWebInternal", "Offline jump internal webView: no chrome open...");
        }
        // The handled flag carries the branch outcome, while success is set true either way.
        return new ActionResult.Builder(handleUrl)
                .setSuccess(true)
                .build();
    }

    @Override
    public void resolveUrl(String deepLink, String landingPage, ActionType.UrlCallback callback) {
        // Resolves at once to the unchanged landing page.
        callback.onUrlResolved(true, landingPage);
    }

    @Override
    public boolean shouldTryHandlingAction(AdData ad, int actionType) {
        // Only requests for type 3 are claimed.
        return getActionType() == actionType;
    }
}
