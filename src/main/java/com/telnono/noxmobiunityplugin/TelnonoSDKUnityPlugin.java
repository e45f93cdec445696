/*
 * An activity that Unity drives as its ad plugin: it holds one handler per ad format, records
 * itself as a static instance when created, and forwards Unity calls to those handlers or to the
 * Telnono SDK singleton. Banner, native, cache-wait and init calls are wrapped in runOnUiThread,
 * while listener setters, the banner availability check and revenue registration run on the
 * caller's thread. Debug, test, mute and Adjust event settings live in fields, and each setter
 * resends all of them through updateOptions. Banner and native failures are caught and reported to
 * the caller's listener with code -1.
 */
package com.telnono.noxmobiunityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.configration.TelnonoOptions;
import com.talvirio.sdk.ads.suite.TelnonoTestSuite;
import com.talvirio.sdk.export.entity.AiadNative;
import com.talvirio.sdk.export.entity.NoxEvent;
import com.facebook.ads.AdSettings;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that owns one handler per ad format and forwards calls into the Telnono SDK.
 */
public class TelnonoSDKUnityPlugin extends UnityPlayerActivity {
    /**
     * Static like debug, so values written through any instance are what updateOptions sends;
     * isTest below is per instance.
     */
    public static boolean isMuted = false;
    public static boolean debug = false;
    public boolean isTest = false;
    /**
     * Static, so shared by every instance.
     */
    private static String adjustImpressionEvent;
    /**
     * Both Adjust event names stay null until setAdjustAdEvent runs, and null is what
     * updateOptions passes to the builder until then.
     */
    private static String adjustClickEvent;

    /**
     * The six handlers are created in the constructor and not reassigned anywhere in this class,
     * so the getters return the same objects for the life of an instance.
     */
    private BannerHandler bannerHandler;
    private NativeAdHandler nativeAdHandler;
    private RewardVideoHandler rewardVideoHandler;
    private InterstitialHandler interstitialHandler;
    private VideoHandler videoHandler;
    private RewardedInterstitialHandler rewardedInterstitialHandler;
    /**
     * Set in onCreate, so getInstance returns null until an activity has been created, and
     * afterwards points at the most recently created one.
     */
    private static TelnonoSDKUnityPlugin instance = null;

    private static final String IAP_KEY_CONSUME = "IAP_KEY_CONSUME";
    private static final String IAP_KEY_SUBSCRIPTION = "IAP_KEY_SUBSCRIPTION";
    private static final String IAP_KEY_NONCONSUME = "IAP_KEY_NONCONSUME";

    private static final String TAG = "TelnonoSDKUnityPlugin";

    /**
     * Instance fields are still null when the constructor body runs, so each check passes and
     * every instance builds its own six handlers.
     */
    public TelnonoSDKUnityPlugin() {
        if (videoHandler == null) {
            videoHandler = new VideoHandler();
        }
        if (rewardVideoHandler == null) {
            rewardVideoHandler = new RewardVideoHandler();
        }
        if (bannerHandler == null) {
            bannerHandler = new BannerHandler();
        }
        if (nativeAdHandler == null) {
            nativeAdHandler = new NativeAdHandler();
        }
        if (interstitialHandler == null) {
            interstitialHandler = new InterstitialHandler();
        }
        if (rewardedInterstitialHandler == null) {
            rewardedInterstitialHandler = new RewardedInterstitialHandler();
        }
        // Any exception from the debug check or the ads debug flag is printed and swallowed, so
        // construction still completes.
        try {
            if (PluginUtils.isDevDebug()) {
                AdSettings.setDebugBuild(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PluginUtils.e(TAG, "TelnonoSDKUnityPlugin has been initialized ");
    }

    /**
     * Both names go into static fields, then updateOptions sends them together with the current
     * debug, test and mute values.
     */
    public void setAdjustAdEvent(String impressionEvent, String clickEvent) {
        adjustImpressionEvent = impressionEvent;
        adjustClickEvent = clickEvent;
        PluginUtils.e(TAG, "setAdjustAdEvent imp:" + adjustImpressionEvent + ",click:" + clickEvent);
        updateOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so static callers reach this activity only once its
        // creation has run.
        instance = this;
    }


    public void setDebug(boolean debug) {
        // The parameter shadows the static field, so the class name is needed to write the field.
        TelnonoSDKUnityPlugin.debug = debug;
        PluginUtils.e(TAG, "SetDebug() :" + debug);
        updateOptions();
    }

    /**
     * isTest is an instance field, so a flag set on one instance is not what updateOptions sends
     * from another.
     */
    public void setTestMode(boolean test) {
        this.isTest = test;
        PluginUtils.e(TAG, "setTestMode() :" + test);
        updateOptions();
    }

    public void setMuted(boolean mute) {
        isMuted = mute;
        updateOptions();
    }

    public void showDebugView() {
        PluginUtils.e(TAG, "start testsuite");
        // The test suite gets this object, not getInstance().
        TelnonoTestSuite.startTestSuite(this);
    }

    /**
     * Reads the static currentActivity field of UnityPlayer by reflection; the argument to get is
     * ignored for a static field. Any lookup or cast failure is printed and yields null.
     */
    public static Activity getCurrentActivity() {
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            return (Activity) unityPlayerClass.getField("currentActivity").get(unityPlayerClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static TelnonoSDKUnityPlugin getInstance() {
        return instance;
    }

    public VideoHandler getVideoHandler() {
        return videoHandler;
    }

    public RewardVideoHandler getRewardVideoHandler() {
        return rewardVideoHandler;
    }

    public InterstitialHandler getInterstitialHandler() {
        return interstitialHandler;
    }

    public RewardedInterstitialHandler getRewardedInterstitialHandler() {
        return rewardedInterstitialHandler;
    }

    /**
     * Listener setters call the handlers directly on the caller's thread, unlike the load and show
     * methods below.
     */
    public void setInterstitialContext(NoxInterstitialListener context) {
        interstitialHandler.setListener(context);
    }

    public void setVideoContext(NoxVideoAdListener context) {
        videoHandler.setListener(context);
    }

    public void setRewardVideoContext(NoxRewardVideoAdListener context) {
        rewardVideoHandler.setListener(context);
    }

    public void setRewardedInterstitialContext(NoxRewardedInterstitialAdListener context) {
        Log.e(TAG, "setRewardedInterstitialContext");
        Log.e(TAG, "setRewardedInterstitialContext listener:" + context);
        rewardedInterstitialHandler.setListener(context);
    }

    /**
     * Registers the banner, creates its view and shows it at the listener's absolute X and Y in
     * one UI-thread task. Errors as well as exceptions are caught, so a failure reaches Unity as
     * onAdError(-1, ...) instead of escaping on the UI thread. With a null listener the
     * getBannerID call throws at the latest, and the null checks in the catch blocks then skip the
     * callback.
     */
    public void loadBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registNewBanner(tmpListener);
                    bannerHandler.createBanner(tmpListener);
                    bannerHandler.showBannerABS(tmpListener.getBannerID(), tmpListener.getPoX(), tmpListener.getPoY());
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Same sequence as loadBannerAd, but shown at the listener's fixed position plus X and Y
     * offsets instead of absolute coordinates.
     */
    public void loadFixedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);
                    bannerHandler.showBannerFixed(tmpListener.getBannerID(), tmpListener.getFixedPos(), tmpListener.getOffsetX(), tmpListener.getOffsetY());
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Only asks the handler to load; no registNewBanner or create step is done first here.
     */
    public void loadCachedBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.loadBannerAd(tmpListener);
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Registers and creates a fixed banner like loadFixedBannerAd, then displays it through
     * showBannerCached instead of showBannerFixed.
     */
    public void showBannerAd(final NoxAdBannerListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerHandler.registNewBanner(tmpListener);
                    bannerHandler.createFixedBanner(tmpListener);

                    bannerHandler.showBannerCached(tmpListener.getBannerID(), tmpListener.getFixedPos(), tmpListener.getOffsetX(), tmpListener.getOffsetY());
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onAdError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than being posted; false comes back only when the handler
     * field is null, otherwise whatever the handler reports for that placement.
     */
    public boolean isBannerAdAvailable(final String placementId) {
        if (bannerHandler != null) {
            return bannerHandler.isBannerAvailable(placementId);
        }
        return false;
    }

    /**
     * No try block here, so an exception from hideBanner is thrown on the UI thread instead of
     * reaching a listener.
     */
    public void hideBannerAd(final String apID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerHandler != null) {
                    bannerHandler.hideBanner(apID);
                }

            }
        });
    }

    /**
     * Load failures go to onRequestFinish with a failed event of code -1 and a null second
     * argument, since this listener is not given an onAdError call here.
     */
    public void loadNative(final NoxAdNativeListener tmpListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.registNewNative(tmpListener);
                    nativeAdHandler.createNativeView(tmpListener);
                    nativeAdHandler.loadNative(tmpListener);
                } catch (Exception e) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1, "plugin exception"), null);
                    }
                } catch (Error e) {
                    if (tmpListener != null) {
                        tmpListener.onRequestFinish(getFailedEvent(-1, "plugin error"), null);
                    }
                }

            }
        });

    }


    /**
     * Builds the event for plugin-side native failures; only code and message are set.
     */
    private NoxEvent getFailedEvent(int code, String message) {
        NoxEvent errorEvent = new NoxEvent();
        errorEvent.setCode(code);
        errorEvent.setMessage(message);
        return errorEvent;
    }

    /**
     * Display failures go to onTemplateError rather than onRequestFinish, so load errors and
     * rendering errors arrive on different callbacks.
     */
    public void showNative(final NoxAdNativeListener tmpNative, final AiadNative aiadNative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAdHandler.showNative(tmpNative, aiadNative);
                } catch (Exception e) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin exception");
                    }
                } catch (Error e) {
                    if (tmpNative != null) {
                        tmpNative.onTemplateError(-1, "plugin error");
                    }
                }
            }
        });
    }

    /**
     * No try block, so an exception from hideNative is thrown on the UI thread.
     */
    public void hideNative(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAdHandler.hideNative(id);
            }
        });
    }


    /**
     * Posts to this activity's UI thread, then posts again through the activity Unity reports as
     * current, and initialises the SDK with that activity. getCurrentActivity is read twice, once
     * for posting and once for the init argument.
     */
    public void init(final String token, final String appKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Telnono.getInstance().init(getCurrentActivity(), token, appKey);
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh options object from all five current values on every call, so each setter
     * resends the full set; fields never set go out as false or null.
     */
    private void updateOptions() {
        TelnonoOptions options = new TelnonoOptions.Builder()
                .setDebug(debug)
                .setTestMode(isTest)
                .setMuted(isMuted)
                .setAdjustImpressionRevenueEvent(adjustImpressionEvent)
                .setAdjustClickEvent(adjustClickEvent)
                .build();
        Telnono.getInstance().setTelnonoOptions(options);
    }

    /**
     * Activity.runOnUiThread runs the task at once on the UI thread and otherwise queues it, so
     * from a Unity thread the wait request reaches the SDK only after this method returns.
     */
    public void waitAdCacheForSuccess(final String pid, final NoxOnWaitListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance().waitAdCacheForSuccess(pid, listener);
            }
        });
    }

    /**
     * Queued the same way, so a removal issued after waitAdCacheForSuccess from the same thread
     * reaches the SDK in that order.
     */
    public void removeWaitAdCacheListener(final String pid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Telnono.getInstance().removeWaitAdCacheListener(pid);
            }
        });
    }

    /**
     * Unlike the cache-wait methods, this registers on the caller's thread without posting.
     */
    public void registerAdRevenueListener(NoxOnAdRevenueListener listener){
        Telnono.getInstance().registerAdRevenueListener(listener);
    }




}
