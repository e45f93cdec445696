package san.runtime;

import android.app.Application;
import android.content.Context;

import com.brivatix.ads.CommonActivityLifecycle;

import san.message.SdkMessage;
import san.receiver.GlobalReceiver;
import san.util.ContextHolder;

/**
 * The SDK's process-wide runtime: it keeps the application context, tracks the app's activities
 * and, once started, turns system broadcasts into stats sessions.
 */
public class SdkRuntime {

    private static volatile boolean enabled = true;
    private static volatile int versionCode;
    private static volatile MessageHandler messageHandler;

    public interface MessageHandler {
        boolean handle(SdkMessage message);
    }

    /**
     * The context must belong to an Application, as InitManager checks before calling.
     */
    public static void init(Context context) {
        ContextHolder.setContext(context);
        CommonActivityLifecycle.getInstance().register((Application) context.getApplicationContext());
    }

    public static void setSwitch(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setVersionCode(int code) {
        versionCode = code;
    }

    public static void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public static void start() {
        GlobalReceiver.register(ContextHolder.getContext());
    }
}
