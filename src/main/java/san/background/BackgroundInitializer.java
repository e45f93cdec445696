package san.background;

import android.content.Context;

/**
 * Background step of SDK init. No part of this SDK needs work at this point, so it does nothing.
 */
public class BackgroundInitializer {

    public static void initialize(Context context) {
    }
}
