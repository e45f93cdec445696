package san.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application context for the whole SDK. Set at init; null until then.
 */
public class ContextHolder {

    private static volatile Context sContext;
    private static final Map<String, Object> objects = Collections.synchronizedMap(new HashMap<>());

    public static Context getContext() {
        return sContext;
    }

    /**
     * The application context is kept, so an activity handed in is not held.
     */
    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /**
     * Hands an object to a screen that is being started.
     */
    public static void putObject(String key, Object value) {
        objects.put(key, value);
    }

    /**
     * The object put under the key, which is then forgotten; null when there is none.
     */
    public static Object takeObject(String key) {
        return objects.remove(key);
    }
}
