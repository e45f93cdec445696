/*
 * Turns a click on a web ad into an action run and its stats reports. handleClick builds params
 * from the clicked URL, marks them as coming from the web, and passes them to an AdExecutor. The
 * executor's primary handler comes from AdExecutor.createHandler, and its fallback is an
 * ActionHandler over the default action types. The executor's callback reports the click when the
 * run starts, the action result with its elapsed time, and the deep link outcome when the run
 * finishes.
 */
package san.bg;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.bridge.BridgeManager;

import san.ad.AdData;
import san.event.AdEventNotifier;
import san.log.Logger;
import san.stats.AdStats;

public class WebActionTrigger {

    private AdData adData;
    private AdExecutor executor = new AdExecutor();
    public WebActionTrigger(AdData adData) {
        this.adData = adData;
    }

    private AdData getAdData() {
        return this.adData;
    }

    /**
     * The given path becomes the landing page, alongside the ad's own deep link and cold-start
     * flag.
     */
    public ActionParams createParams(String path) {
        return new ActionParams(getAdData(), getAdData()
                .getDeepLink(), path, getAdData().isColdStart());
    }

    public void reportClick() {
        BridgeManager.updateAdState(adData);
        ImpressionReporter.reportClick(getAdData(), getAdData().getHBResultData());
    }

    public void handleClick(Context context, String url) {
        Logger.debug("Mads.WebAT", "WebViewClient Send Ad Click url :  " + url);

        ActionHandler.Builder builder = new ActionHandler.Builder();
        // The executor field is reused for every click, so it is reset before this click's
        // handlers are set.
        executor.reset();
        executor.setPrimaryHandler(AdExecutor.createHandler(-1));
        ActionHandler fallbackHandler = builder.setActions(ActionTypeLookup.getDefaultActionTypes()).build();
        executor.setFallbackHandler(fallbackHandler);
        ActionParams targetParams = createParams(url);
        targetParams.sourceType = SourceType.WEB;
        executor.execute(context, targetParams, new AdExecutor.Callback() {
            // Set in onStart and read in onResult to report the time the action took, in
            // milliseconds.
            long startTime = -1;
            @Override
            public void onFinished(boolean isSuccess, boolean actionSuccess, String deeplink) {
                Logger.debug("Mads.WebAT", "onDeepLink result : " + isSuccess + "  result url : " + deeplink);
                String appData = "";
                String adId = "";
                String network = "";
                String loadType = "";
                String code = "";
                String reason = "";
                String errorList = "";

                // On success the stats carry the ad's fields and, when app info exists, its
                // package name in the error list field; network and load type both take the loader
                // class name.
                if (isSuccess) {
                    appData = adData.getAppData();
                    adId = adData.getAdId();
                    network = adData.getLoaderClassName();
                    loadType = adData.getLoaderClassName();
                    code = "success";
                    if (adData.getAppInfo() != null) {
                        errorList = adData.getAppInfo().getPackageName();
                    }
                } else {
                    // a failure is only reported for ads that carry a deep link
                    if (adData == null || TextUtils.isEmpty(adData.getDeepLink())) {
                        return;
                    }
                    reason = "deeplink false or no such app";
                    appData = adData.getAppData();
                    adId = adData.getAdId();
                    network = adData.getLoaderClassName();
                    loadType = adData.getLoaderClassName();
                    code = "fail";
                    if (adData.getAppInfo() != null) {
                        errorList = adData.getAppInfo().getPackageName();
                    }
                }
                AdStats.reportDeepLinkResult(appData,
                        adId,
                        network,
                        loadType,
                        adData.getIndex(), "adclick", code, reason, errorList, deeplink);

            }

            @Override
            public void onStart() {
                // The click report and the start notification are sent when the executor calls
                // onStart.
                startTime = System.currentTimeMillis();
                reportClick();
                AdEventNotifier.onActionStarted(adData);
            }

            @Override
            public void onResult(boolean success, boolean actionSuccess, String resultUrl, int actionHandlerType) {
                Logger.debug("Mads.WebAT", "execute result : " + success + "  result url : " + resultUrl + "actionHandlerType : " + actionHandlerType);
                // Reports 1 or 0 for success, with the stats action type derived from the handler
                // type and the cold-start flag, under the jstag source.
                AdStats.reportActionResult(success ? 1 : 0, ActionUtils.getStatsActionType(actionHandlerType, adData.isColdStart(), -1), adData, "jstag", Math.abs(System.currentTimeMillis()-startTime));
            }
        });
    }

}
