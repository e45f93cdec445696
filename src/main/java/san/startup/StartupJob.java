package san.startup;

import android.content.Context;

/**
 * Job run on a task right after SDK init. No part of this SDK needs work at this point, so it
 * does nothing.
 */
public class StartupJob {

    public static StartupJob with(Context context) {
        return new StartupJob();
    }

    public void execute() {
    }
}
