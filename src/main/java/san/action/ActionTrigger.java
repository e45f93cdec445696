package san.action;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import san.ad.AdData;
import san.bg.ActionHandler;
import san.bg.ActionParams;
import san.bg.ActionTypeLookup;
import san.bg.ActionUtils;
import san.bg.AdExecutor;
import san.bg.ImpressionReporter;
import san.event.AdEventNotifier;
import san.log.Logger;
import san.stats.AdStats;

/**
 * Runs the click of a first-party ad that is not a web ad: its action through the click executor,
 * the click report, and message 4 (ad click) to the view's handler.
 */
public class ActionTrigger {

    private static final int MSG_AD_CLICK = 4;

    private final AdData adData;
    private final Handler handler;
    private final AdExecutor executor = new AdExecutor();

    public ActionTrigger(AdData adData, Handler handler) {
        this.adData = adData;
        this.handler = handler;
    }

    /**
     * A click on the ad: its own landing page. The source names the clicked part (null for the
     * creative itself).
     */
    public void performClick(Context context, String source) {
        execute(context, source, adData.getLandingPage(), -1);
    }

    /**
     * A click that leads to the given url, or to the landing page when it is empty.
     */
    public void performAction(Context context, String source, String url) {
        execute(context, source, TextUtils.isEmpty(url) ? adData.getLandingPage() : url, -1);
    }

    /**
     * A click of the given click type (see ActionHelper.getActionType), reported with the result.
     */
    public void performAction(Context context, String source, int clickType) {
        execute(context, source, adData.getLandingPage(), clickType);
    }

    private void execute(Context context, String source, String landingPage, final int clickType) {
        Logger.d("Mads.ActionTrigger", "click " + source + " : " + landingPage);
        ActionParams params = new ActionParams(adData, adData.getDeepLink(), landingPage, adData.isColdStart());
        executor.reset();
        executor.setFallbackHandler(new ActionHandler.Builder().setActions(ActionTypeLookup.getDefaultActionTypes()).build());
        executor.execute(context, params, new AdExecutor.Callback() {
            long startTime;

            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
                ImpressionReporter.reportClick(adData, adData.getHBResultData());
                AdEventNotifier.onActionStarted(adData);
                handler.sendEmptyMessage(MSG_AD_CLICK);
            }

            @Override
            public void onResult(boolean success, boolean actionSuccess, String finalUrl, int type) {
                AdStats.reportActionResult(success ? 1 : 0, ActionUtils.getStatsActionType(type,
                        adData.isColdStart(), clickType), adData, "native", System.currentTimeMillis() - startTime);
            }

            @Override
            public void onFinished(boolean success, boolean actionSuccess, String finalUrl) {
            }
        });
    }
}
