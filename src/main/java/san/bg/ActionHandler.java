/*
 * Dispatches an ad click to a list of ActionType entries chosen through the Builder. Each entry
 * point reads the network state, then walks the list asking shouldTryHandlingAction whether an
 * entry claims the params. When online, an entry may first resolve the URL through resolveUrl and
 * act in its UrlCallback; when offline, it uses performActionWhenOffline. handleAction first
 * checks that some entry's getActionType equals params.actionType, and otherwise falls back to the
 * store page or the browser. Results reach the caller through ResultCallback, or as an
 * ActionResult from executeAction and getResult, and ActionUtils.recordAction marks some of the
 * outcomes.
 */
package san.bg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.brivatix.mads.action.actiontype.ActionTypeNone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import san.ad.AdData;
import san.log.Logger;
import san.track.Tracker;
import san.util.UrlUtils;
import san.util.AppStarter;
import san.util.NetworkUtils;

public class ActionHandler {

    /**
     * A null list makes every entry point return at once or give a failed result.
     */
    private final List<ActionType> actions;

    /**
     * Tracks the click before leaving the app. A landing page that is already a market URL is
     * opened as is; otherwise a store details URL is built with the package name as its id
     * parameter. A missing ad passes an empty ad id.
     */
    private void startAppMarket(Context context, String packageName, final ActionParams params, ResultCallback callback) {
        Tracker.track(context, ActionUtils.createTrackData(params.adData, params.coldStart, params.landingPage));
        String url;
        if(UrlUtils.isMarketUrl(params.landingPage)) {
            url = params.landingPage;
        } else {
            url = "https://play.google.com/store/apps/details?id="+packageName;
        }
        AdData adData = params.adData;
        AppStarter.startAppMarket(context, url, packageName,adData != null ? adData.getAdId() : "");
        notifyHandled(params, callback);
    }

    /**
     * Matches on getActionType alone, unlike the loops that ask shouldTryHandlingAction, so an
     * entry can make this true and still decline the params.
     */
    private boolean hasActionType(final ActionParams params) {
        boolean found = false;

        for (ActionType action : actions) {
            if (action.getActionType() == params.actionType) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Recording is tied to the callback, so a null callback means nothing is recorded and nothing
     * is reported. The reported URL is the landing page, and success is false even though the
     * action was performed.
     */
    private void notifyHandled(final ActionParams params, ResultCallback callback) {
        if (callback != null) {
            ActionUtils.recordAction(params);
            callback.onResult(true, false, params.landingPage);
        }
    }

    /**
     * Fallback for action types no entry claims: the store page when the ad names a package, else
     * the landing page in a browser. Any exception reports (false, false, null) to the callback.
     */
    private void openMarketOrBrowser(Context context, ActionParams params, ResultCallback callback) {

        try {
            String packageName = null;
            AdData adData = params.adData;
            if (adData != null && adData.getAppInfo() != null) {
                packageName = params.adData.getAppInfo().getPackageName();
            }

            // An empty or null package name sends the landing page to the browser instead of the
            // store.
            if (!TextUtils.isEmpty(packageName)) {
                this.startAppMarket(context, packageName, params, callback);
            } else {
                Logger.debug("Mads.Action", "startAppMarketWithUrl startBrowserNoChoice");
                AppStarter.startBrowser(context, params.landingPage, true);
                notifyHandled(params, callback);
            }

        } catch (Exception e) {
            // a failure while opening the market or browser reports the action as not performed
            if (callback != null) {
                callback.onResult(false, false, null);
            }
        }
    }
    /**
     * Unlike executeAction, every entry in the list is visited, so the callback can fire once per
     * entry. Each entry that declines the params, or that claims them while offline, reports
     * (false, false, null), and each claiming entry that is online reports after its URL resolves.
     * With a null callback, declining and offline entries are skipped silently.
     */
    public void runActions(Context context, ActionParams params, final ResultCallback callback) {
        if(this.actions == null){
            return;
        }
        Pair<Boolean, Boolean> networkState = NetworkUtils.getNetworkState(context);
        // online when either flag of the network state is set
        boolean hasNetwork = networkState.first || networkState.second;
        Iterator<ActionType> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            final ActionType action = iterator.next();
            final ActionParams actionParams = params;
            if(action.shouldTryHandlingAction(params.adData, params.actionType)) {
                if(hasNetwork) {
                    Logger.debug("Mads.Action", "deeplink : " + params.deepLink);
                    Logger.debug("Mads.Action", "landingPage : " + params.landingPage);
                    action.resolveUrl(params.deepLink, params.landingPage, new ActionType.UrlCallback() {
                        @Override
                        public void onUrlResolved(boolean success, String resolvedUrl) {
                            Logger.debug("Mads.Action", "handle deepLinkAction resolveUrl : " + resolvedUrl);
                            ActionResult result = action.performAction(context, actionParams.adData, resolvedUrl, actionParams);
                            if(callback != null) {
                                // Records only when the action was both performed and flagged
                                // needRecord, whereas handleAction records on needRecord alone.
                                if(result.performed && result.needRecord) {
                                    ActionUtils.recordAction(actionParams);
                                }

                                callback.onResult(result.performed, result.success, resolvedUrl);
                            }

                        }
                    });
                    // The result arrives asynchronously in onUrlResolved, so the loop moves on to
                    // the next entry without waiting for it.
                    continue;
                } else if(callback == null) {
                    continue;
                }
            } else if (callback == null) {
                continue;
            }

            callback.onResult(false, false, null);
        }

    }

    /**
     * Works synchronously: only the first entry that claims the params acts, with a null URL since
     * no resolution step runs, and the loop stops there. With no claiming entry, a failed result
     * is built. For example, with the default Builder list of a single ActionTypeNone, that
     * entry's answer alone decides between its own result and the failed one.
     */
    public ActionResult executeAction(final Context context, final ActionParams params){
        if(this.actions == null) {
            return (new ActionResult.Builder(false)).build();
        } else {
            ActionResult result = null;
            Pair<Boolean, Boolean> networkState = NetworkUtils.getNetworkState(context);
            boolean hasNetwork = networkState.first || networkState.second;
            Iterator<ActionType> iterator = this.actions.iterator();

            while(iterator.hasNext()) {

                final ActionType action = iterator.next();

                final ActionParams actionParams = params;
                // The one-slot array only carries the chosen entry's result into result below.
                final ActionResult[] results = new ActionResult[1];
                if(action.shouldTryHandlingAction(params.adData, params.actionType)) {
                    if(hasNetwork) {
                        results[0] = action.performAction(context, actionParams.adData, null, actionParams);
                    } else {
                        results[0] = action.performActionWhenOffline(context, actionParams.adData,  null, actionParams);
                    }

                    result = results[0];
                    break;
                }
            }

            if(result == null) {
                result = (new ActionResult.Builder(false)).build();
            }

            return result;

        }
    }

    /**
     * Falls back to openMarketOrBrowser when no entry's type equals params.actionType. Otherwise
     * every entry that claims the params acts: online through resolveUrl, offline at once with the
     * landing page as its URL. If a type matches but every entry declines, the callback gets no
     * call.
     */
    public void handleAction(final Context context, final ActionParams params,  final ResultCallback callback) {
        if(this.actions == null) {
            return;
        } else {
            Logger.debug("Mads.Action", "handleAction type:" + params.actionType);
            Pair<Boolean, Boolean> networkState = NetworkUtils.getNetworkState(context);
            boolean hasNetwork = networkState.first || networkState.second;
            Iterator<ActionType> iterator;
            if(!this.hasActionType(params)) {
                this.openMarketOrBrowser(context, params, callback);
            } else {
                iterator = this.actions.iterator();

                while(iterator.hasNext()) {
                    final ActionType action = iterator.next();
                    final ActionParams actionParams = params;
                    ActionResult offlineResult;
                    if(action.shouldTryHandlingAction(params.adData, params.actionType)) {
                        if(hasNetwork) {
                            Logger.debug("Mads.Action", "hasNet handleAction :" + params.landingPage);
                            action.resolveUrl(params.deepLink, params.landingPage, new ActionType.UrlCallback() {
                                @Override
                                public void onUrlResolved(boolean success, String resolvedUrl) {
                                    Logger.debug("Mads.Action", "hasNet handleAction onSuccess resolvedUrl :" + resolvedUrl);
                                    ActionResult result = action.performAction(context, actionParams.adData, resolvedUrl, actionParams);
                                    if(callback != null) {
                                        // Records on needRecord even when the action was not
                                        // performed.
                                        if(result.needRecord) {
                                            ActionUtils.recordAction(actionParams);
                                        }

                                        callback.onResult(result.performed, result.success, resolvedUrl);
                                    }

                                }
                            });
                            continue;
                        }

                        // Offline entries skip URL resolution and report the landing page as the
                        // resolved URL; nothing is recorded on this path.
                        offlineResult = action.performActionWhenOffline(context, params.adData,

                                params.landingPage, params);
                        if(callback != null) {
                            callback.onResult(offlineResult.performed, offlineResult.success, params.landingPage);
                        }
                    }
                }
            }

        }
    }

    /**
     * Follows the same steps as executeAction: the first claiming entry wins, using performAction
     * online or performActionWhenOffline offline, both with a null URL, and a failed result is
     * built when none claims.
     */
    public ActionResult getResult(final Context context, final ActionParams params){
        if(this.actions == null) {
            return (new ActionResult.Builder(false)).build();
        } else {
            ActionResult result = null;
            Pair<Boolean, Boolean> networkState = NetworkUtils.getNetworkState(context);
            boolean hasNetwork = networkState.first || networkState.second;
            Iterator<ActionType> iterator = this.actions.iterator();

            while(iterator.hasNext()) {
                final ActionType action = iterator.next();

                final ActionParams actionParams = params;
                final ActionResult[] results = new ActionResult[1];
                if(action.shouldTryHandlingAction(params.adData, params.actionType)) {
                    if(hasNetwork) {
                        results[0] = action.performAction(context, actionParams.adData,  null, actionParams);
                    } else {
                        results[0] = action.performActionWhenOffline(context, actionParams.adData, null, actionParams);
                    }

                    result = results[0];
                    break;
                }
            }

            if(result == null) {
                result = (new ActionResult.Builder(false)).build();
            }

            return result;
        }
    }

    public ActionHandler(ActionHandler.Builder builder) {
        this.actions = builder.actions;
    }

    public interface ResultCallback {
        void onResult(boolean actionPerformed, boolean actionSuccess, String resolvedUrl);
    }

    /**
     * Starts with a single ActionTypeNone, so a handler built without any setter still has one
     * entry.
     */
    public static class Builder {
        private List<ActionType> actions;

        public Builder() {
            this.actions = Arrays.asList(new ActionType[]{new ActionTypeNone()});
        }

        public ActionHandler build() {
            return new ActionHandler(this);
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the handler; a
         * null list fails at addAll.
         */
        public ActionHandler.Builder setActions(List<ActionType> actionList) {
            ArrayList list = new ArrayList();
            list.addAll(actionList);
            this.actions = list;
            return this;
        }

        public ActionHandler.Builder setAction(ActionType action) {
            // Replaces any earlier list with a fixed one-element list.
            this.actions = Arrays.asList(new ActionType[]{action});
            return this;
        }
    }

}
