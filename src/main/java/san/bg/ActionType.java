/*
 * Contract for one kind of ad click action: ActionHandler asks shouldTryHandlingAction whether an
 * entry claims the params, may call resolveUrl and wait on UrlCallback before performAction when
 * online, and uses performActionWhenOffline otherwise.
 */
package san.bg;

import android.content.Context;

import san.ad.AdData;

public interface ActionType {

    int getActionType();

    boolean shouldTryHandlingAction(final AdData adData, final int actionType);

    void resolveUrl(final String deepLink, final String landingPage, ActionType.UrlCallback callback);

    ActionResult performAction(Context context, final AdData adData,  String url,
                                    ActionParams params);

    ActionResult performActionWhenOffline(Context context, final AdData adData, String url,
                                               ActionParams params);
    public interface UrlCallback {
        void onUrlResolved(final boolean success, String resolvedUrl);
    }

}
