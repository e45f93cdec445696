package san.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.brivatix.ads.AdSize;
import com.brivatix.mads.banner.BannerListener;
import com.brivatix.mads.banner.MadsBannerView;

import java.lang.ref.WeakReference;

import san.action.ActionTrigger;
import san.bg.WebActionTrigger;
import san.ad.AdData;
import san.ad.AdDataUtils;
import san.log.Logger;

/**
 * An abstract class to define the interface of a Banner object
 * A Banner is supposed to have three functions:
 * 1. loadBanner: load a Banner in the specified container, the ad data and Listener would be bound automatically
 * 2. performWebAction: pass a url to the WebActionTrigger
 * 3. performAction: pass an action to the ActionTrigger
 *
 * This class holds the bound ad data and Listener.
 */
public abstract class AbsBaseBanner {

    private WeakReference<BannerListener>
            listenerRef; // weak reference to the listener, so the banner does not keep it alive
    private AdData adData; // the bound ad data
    private ActionTrigger actionTrigger;
    private WebActionTrigger webActionTrigger;

    /**
     * Creates a WebActionTrigger for ads that use web actions,
     * otherwise an ActionTrigger whose handler reports clicks to the listener
     */
    private void setupTrigger() {
        // Exactly one trigger is created and the other stays null, so performWebAction,
        // performAction and performClick each work only for their own kind of ad.
        if (AdDataUtils.usesWebAction(adData)) {
            webActionTrigger = new WebActionTrigger(adData);
        } else {
            // The handler runs on the main looper, so onAdClicked always reaches the listener on
            // the UI thread, whichever thread sends the message.
            actionTrigger = new ActionTrigger(adData, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The listener is only weakly held and may already be collected or never
                    // bound; the message is then dropped. It is read once, so it cannot be
                    // collected between the check and the call.
                    BannerListener listener = getListener();
                    if (listener == null) {
                        return;
                    }

                    // the ad click here
                    if (msg.what == 4) {
                        Logger.d("AbsBaseBanner", "#Handler ad click, placement_id = " + adData.getPlacementId());
                        listener.onAdClicked();
                    }

                }
            });
        }
    }

    /**
     * get the listener bound to this banner, or null if there is none
     */
    public BannerListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * pass the url to the WebActionTrigger, or log an error if there is none
     */
    public void performWebAction(Context context, String url) {
        if (webActionTrigger != null) {
            webActionTrigger.handleClick(context, url);
        } else {
            Logger.e("AbsBaseBanner", new Exception("WebActionTrigger is Null!!!"));
        }
    }

    /**
     * pass the action to the ActionTrigger, if there is one
     */
    public void performAction(Context context, String url, int actionType) {
        if (actionTrigger != null) {
            actionTrigger.performAction(context, url, actionType);
        }
    }

    public void release() {
    }

    /**
     * bind the ad object and the listener to the banner,
     * then set up its trigger
     */
    protected void bindAd(AdData adData, BannerListener listener) {
        this.adData = adData;

        // A null listener still gets a reference, which makes getListener return null. The caller
        // must keep its own strong reference, or click callbacks stop once the listener is
        // collected.
        listenerRef = new WeakReference<>(listener);
        // This must run after adData is assigned, because the triggers are built from it.
        setupTrigger();
    }

    /**
     * bind the ad data and load banner to the container
     */
    public abstract void loadBanner(Context context, AdSize size, MadsBannerView container, AdData adData, BannerListener listener);

    /**
     * Reports the impression to the listener once, when the banner view first reaches a window.
     */
    protected void reportImpressionOnShow(View bannerView) {
        if (bannerView.isAttachedToWindow()) {
            if (getListener() != null) {
                getListener().onAdImpression();
            }
            return;
        }
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                reportImpressionOnShow(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * This uses only the ActionTrigger. For web-action ads it logs an error and does nothing else.
     */
    public void performClick(Context context) {
        if (actionTrigger != null) {
            actionTrigger.performClick(context, null);
        } else {
            Logger.e("AbsBaseBanner", new Exception("ActionTrigger is Null!!!"));
        }
    }
}
