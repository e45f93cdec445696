/*
 * Brings the ad SDK up once per process and holds global switches that other code reads. Automatic
 * and manual init calls share initInternal: the first call runs the full start sequence, and a
 * later manual call after an automatic one only applies the app's settings and initializes ad
 * sources. applySettings installs an id helper, a stats sink and a cloud-config listener. When
 * debug is enabled, a broadcast receiver and an event-bus listener handle command strings that
 * resync config and drive a self-checker. The event listener is removed when the app exits.
 */
package san.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.brivatix.ads.AdSourceHelper;
import com.brivatix.ads.CommonActivityLifecycle;
import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.ads.base.IBeylaIdHelper;
import com.brivatix.ads.base.ICloudConfigListener;
import com.brivatix.ads.base.IStats;
import com.brivatix.ads.core.ConfigManager;
import com.brivatix.api.SanAdSdk;
import com.brivatix.api.SanAdSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import san.common.CommandReceiver;
import san.dispatch.MessageDispatcher;
import san.ab.BeylaIdManager;
import san.util.ConfigStore;
import san.util.ContextHolder;
import san.util.DebugUtils;
import san.util.PackageUtils;
import san.log.Logger;

public class InitManager {

    /**
     * Set by the first initInternal call and never cleared, so every later call takes the
     * early-return branch.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True once a manual init has applied its settings. An automatic first init leaves it false so
     * the app's later manual call can still apply its own.
     */
    private static final AtomicBoolean autoInitDone = new AtomicBoolean(false);
    /**
     * Null until the install-source check succeeds; it stays null if the check throws or no
     * context is available.
     */
    private static Boolean isFromGooglePlay = null;
    /**
     * Read here only when init stats are collected; it defaults to 0.
     */
    public static long timeoutMillis = 0;
    private static boolean defaultSwitch = false;
    /**
     * Null means no remote value yet. setRemoteSwitch fills it once, and it then overrides
     * defaultSwitch.
     */
    private static Boolean remoteSwitch;
    private static boolean enabled = true;
    private static long initStartTime;
    private static volatile boolean mediationMode;
    private static volatile boolean useExoPlayer;
    /**
     * Kept in one field so that unregister removes the same instance that register added.
     */
    private static final san.event.EventListener syncListener = (key, value) -> InitManager.onSyncEvent(key, value);

    /**
     * Uses the mediation mode already stored, which setMediationMode may have changed before this
     * call.
     */
    public static void init(Context context, SanAdSettings sanAdSettings) throws Exception {
        initInternal(context, sanAdSettings, false, mediationMode);
    }

    public static void init(Context context, SanAdSettings sanAdSettings, boolean isMediationMode) throws Exception {
        initInternal(context, sanAdSettings, false, isMediationMode);
    }

    /**
     * With no app listener, a new default instance is installed on every pass, so ConfigManager is
     * initialized again each time. An app listener that is already installed is left alone.
     */
    private static void applyCloudConfig(SanAdSettings settings) {
        ICloudConfigListener impl = settings.getCloudConfigImpl();
        if (impl == null) {
            impl = new CloudConfigListenerImpl();
        } else if (impl == ConfigStore.getCloudConfigListener()) {
            return;
        }
        ConfigStore.setCloudConfigListener(impl);
        ConfigManager.getInstance().init(impl, 0);
    }

    private static void runBackgroundSetup(Context context) {
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                san.background.BackgroundInitializer.initialize(context);
            }
        });
    }

    static void unregisterOnExit() {
        unregisterSyncListener();
    }

    public static void initInternal(Context appContext, SanAdSettings sanAdSettings, boolean auto, boolean isMediationMode) throws Exception {
        Logger.info("InitProxy", "Init isAuto = " + auto + " hasInitialized = " + initialized);
        if (initialized.get()) {
            if (!auto && autoInitDone.compareAndSet(false, true)) {
                // Computed before applySettings, because applyCloudConfig stores the app's
                // listener and the comparison would then always find the two identical. Example:
                // the app passes listener L while the default is installed; hasCfg is true, L is
                // installed, and config syncs again under app_init.
                boolean hasCfg = sanAdSettings.getCloudConfigImpl() != null && sanAdSettings.getCloudConfigImpl() != ConfigStore.getCloudConfigListener();
                applySettings(sanAdSettings);
                if (hasCfg) {
                    ConfigManager.getInstance().tryToSyncAdConfig("app_init");
                }
                AdSourceHelper.initialize(appContext);
            }
            return;
        }
        // An Activity's application context is its Application, so init from either passes this
        // check. Anything else throws before any state changes.
        appContext = appContext.getApplicationContext();
        if (!(appContext instanceof Application)) {
            throw new Exception("Should init SANAdSdk in Application or Activity");
        }
        // The flag is set before the remaining steps run, so a re-entrant call returns early. If a
        // later step throws, later calls still take the already-initialized path and the steps
        // after the failure do not run again. A manual init is the app's own call, so later
        // manual calls just return.
        initialized.set(true);
        // A manual first init marks the settings pass as done. An automatic one leaves it open for
        // the app's own call.
        autoInitDone.set(!auto);
        initStartTime = System.currentTimeMillis();
        // Stored before initBridge, which reads it through isMediationMode.
        mediationMode = isMediationMode;
        san.store.SdkStore.setFirstInitTime(appContext, initStartTime);
        // Runtime setup comes first because checkGpAndPrepare starts SdkRuntime only after its
        // switch, version code and message handler are set.
        prepareSdk(appContext);

        registerPuppyReceiver(appContext);
        applySettings(sanAdSettings);
        checkGpAndPrepare();
        initBridge(appContext);
        runBackgroundSetup(appContext);
        // Ad sources are initialized only on a manual init. After an automatic first init, the
        // app's later manual call does this in the early-return branch.
        if (!auto) {
            AdSourceHelper.initialize(appContext);
        }
        initWorker(appContext);
        ConfigManager.getInstance().tryToSyncAdConfig("app_init");
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                san.startup.StartupJob.with(ContextHolder.getContext()).execute();
                SanAdSdk.canCollectUserInfo();
            }
        });
        // On exit, stats are flushed before exit work is scheduled, and the debug sync listener is
        // removed. The activity callback initializes ad sources for each activity.
        CommonActivityLifecycle.getInstance().addAppExitCallBack(new CommonActivityLifecycle.AppStatusCallBack() {
            @Override
            public void onAppExit() {
                san.stats.StatsManager.flush();
                san.exit.ExitHandler.handle();
                com.brivatix.core.worker.WorkScheduler.startExitWork(ContextHolder.getContext(), "EXIT");
                unregisterOnExit();
            }

            @Override
            public void onAppInit(Activity context) {
                AdSourceHelper.initializeInActivity(context);
            }
        });
        san.postinit.PostInit.run();
        san.stats.AdCommonStats.collectSanInitInfo(appContext, initStartTime, timeoutMillis);
        Logger.info("Init finished.");
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void applyBeylaId(SanAdSettings sanAdSettings) {
        IBeylaIdHelper beylaId = sanAdSettings.getBeylaIdHelper();
        if (beylaId != null) {
            BeylaIdManager.setHelper(beylaId);
            TaskHelper.getInstance().run(new Task () {
                @Override
                public void execute() {
                    BeylaIdManager.forceInitBeylaId();
                }
            });
        }
    }

    private static boolean dispatchMessage(san.message.SdkMessage event) {
        return MessageDispatcher.getInstance().dispatch(event);
    }

    private static void applyStats(SanAdSettings sanAdSettings) {
        IStats stats = sanAdSettings.getStatsInjection();
        if (stats != null) {
            san.stats.StatsManager.setStats(stats);
        }
    }

    private static void applySettings(SanAdSettings sanAdSettings) {
        applyBeylaId(sanAdSettings);
        applyStats(sanAdSettings);
        applyCloudConfig(sanAdSettings);
    }

    public static void setRemoteSwitch(boolean enable) {
        // Only the first call has any effect; later values are ignored for the life of the
        // process.
        if (remoteSwitch == null) {
            remoteSwitch = enable;
        }
    }

    public static boolean isRemoteDisabled() {
        // False until a remote value arrives, then the inverse of that value.
        if (remoteSwitch != null) {
            return !remoteSwitch;
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getFromGpStatus() {
        // The check runs as a TaskHelper task, so the value may still be null when this returns,
        // which gives unknown; otherwise the result is true or false. While it stays null, each
        // call submits another check.
        if (isFromGooglePlay == null) {
            checkFromGp();
        }
        return isFromGooglePlay == null ? "unknown" : "" + isFromGooglePlay;
    }

    public static boolean isMediationMode() {
        return mediationMode;
    }

    public static void setMediationMode(boolean isMediationMode) {
        mediationMode = isMediationMode;
    }

    public static void setUseExoPlayer(boolean use) {
        useExoPlayer = use;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static long getInitStartTime() {
        return initStartTime;
    }

    private static void prepareSdk(Context appContext) {
        san.runtime.SdkRuntime.init(appContext);
        // A debuggable app turns the runtime switch off before the runtime starts.
        if (PackageUtils.isDebuggable(ContextHolder.getContext())) {
            san.runtime.SdkRuntime.setSwitch(false);
        }
        san.runtime.SdkRuntime.setVersionCode(san.core.SdkInfo.getSdkVersionCode());
        // Runtime messages go to MessageDispatcher, and its boolean result is passed back.
        san.runtime.SdkRuntime.setMessageHandler(message -> dispatchMessage(message));
    }

    private static void checkGpAndPrepare() {
        checkFromGp();
        san.runtime.SdkRuntime.start();
    }

    private static void checkFromGp() {
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                Context ctx = ContextHolder.getContext();
                if (ctx == null) {
                    return;
                }
                try {
                    // True only when the installer package is com.android.vending. An exception
                    // leaves the previous value unchanged.
                    isFromGooglePlay = TextUtils.equals(PackageUtils.getInstallerPackageName(ctx, ctx.getPackageName()), "com.android.vending");
                } catch (Exception e) {
                    Logger.warn("InitProxy", "isFromGp error : e " + e.getMessage());
                }
            }
        });
    }

    private static void registerPuppyReceiver(Context appContext) {
        // The receiver and the sync listener are set up only when debug is enabled.
        if (!DebugUtils.isDebugEnabled(appContext)) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter("puppy");
            appContext.registerReceiver(new CommandReceiver(appContext), filter);
        } catch (Exception e) {
            // A failed receiver registration is logged, but the sync listener below is still
            // registered.
            Log.e("puppy", "d e = " + e);
        }
        registerSyncListener();
    }

    private static void initWorker(Context appContext) {
        com.brivatix.core.worker.WorkScheduler.startHighWork(appContext, "init");
    }

    private static void initBridge(Context appContext) {
        com.brivatix.bridge.BridgeManager.init(appContext, isMediationMode());
    }

    private static void onSyncEvent(String key, Object value) {
        Logger.debug("InitProxy", "onListenerChange() value = " + value);
        // Only the r_p key is acted on; other bus events are ignored.
        if (!TextUtils.equals(key, "r_p")) {
            return;
        }
        // Any exception here, such as one from readCommand or a null command string, is swallowed,
        // and the remaining checks are skipped.
        try {
            ConfigManager.getInstance().tryToSyncAdConfig("PUPPY", true);
            String command = CommandReceiver.readCommand(ContextHolder.getContext());
            // Commands match as substrings in this order, so one string can trigger several
            // actions. If it holds both ac_on and ac_off, the later check leaves the self-checker
            // disabled.
            if (command.contains("ac_on")) {
                san.selfcheck.SelfChecker.setEnabled(true);
            }
            if (command.contains("ac_off")) {
                san.selfcheck.SelfChecker.setEnabled(false);
            }
            if (command.contains("ac_clear")) {
                san.selfcheck.SelfChecker.clear(ContextHolder.getContext());
            }
            if (command.contains("ac_check")) {
                san.selfcheck.SelfChecker.dumpReports(ContextHolder.getContext());
            }
        } catch (Exception ignored) {
            // ignored
        }
    }

    private static void registerSyncListener() {
        san.event.EventBus.getInstance().register("r_p", syncListener);
    }

    private static void unregisterSyncListener() {
        san.event.EventBus.getInstance().unregister("r_p", syncListener);
    }

    public static void setDefaultSwitch(boolean enable) {
        defaultSwitch = enable;
    }

    public static boolean getSwitch() {
        // A remote value, once set, takes precedence over the default from setDefaultSwitch.
        if (remoteSwitch != null) {
            return remoteSwitch;
        }
        return defaultSwitch;
    }
}
