package san.event;

import san.ad.AdData;

/**
 * Tells the SDK's listeners on the EventBus about an ad's events.
 */
public class AdEventNotifier {

    public static final String ACTION_STARTED = "ad_action_started";

    public static void onActionStarted(AdData adData) {
        EventBus.getInstance().post(ACTION_STARTED, adData);
    }
}
