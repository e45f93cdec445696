package san.br;

import android.content.Context;

import java.util.HashMap;

import san.stats.StatsManager;

/**
 * Reports a policy point of the app's life (such as "policy_back_home") as a stats event.
 */
public class PolicyReporter {

    public static void report(Context context, String policy) {
        StatsManager.onEvent(context, policy, new HashMap<>());
    }
}
