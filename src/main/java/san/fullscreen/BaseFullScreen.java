/*
 * Base for full-screen ad views: bindAd stores the ad and listener and builds one click trigger, a
 * web trigger when the ad uses web actions and a native trigger otherwise. Subclasses build their
 * layout in createView and route taps through the perform and trigger methods. The two size
 * helpers store one adSize that subclasses read back through getAdSize when laying out the ad
 * area. Close taps go to the OnCloseListener set by the host, while the countdown, show and
 * release hooks are left to subclasses.
 */
package san.fullscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivatix.R;
import com.brivatix.ads.AdFormat;

import san.bg.WebActionTrigger;

public abstract class BaseFullScreen {

    protected AdFormat adFormat;
    private Point adSize;
    private san.ad.AdData ad;
    protected OnCloseListener closeHandler;
    private san.action.ActionTrigger actionTrigger;
    private WebActionTrigger webTrigger;
    private FullScreenAdListener adListener;

    /**
     * The handler runs on the main looper, so onAdClicked reaches the listener on the UI thread;
     * the listener is looked up as each message arrives, and messages are dropped while it is
     * null.
     */
    private void initTrigger(boolean isWeb) {
        if (isWeb) {
            webTrigger = new WebActionTrigger(ad);
        } else {
            actionTrigger = new san.action.ActionTrigger(ad, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (getAdListener() == null) {
                        return;
                    }

                    switch (msg.what) {
                        // ad click
                        case 4:
                            san.log.Logger.d("Mads.BaseFullScreen", "#Handler ad click, placement_id = "
                                    + ad.getPlacementId());
                            getAdListener().onAdClicked();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public abstract View createView(Context context);

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait and
     * returns 1; landscape returns 0.
     */
    public int getOrientationType(Context context) {

        int ori = context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            return 0;
        } else {
            // 竖屏
            return 1;
        }

    }

    /**
     * Compares the screen width over the creative height with the screen height over the creative
     * width and scales by the smaller; e.g. on a 1080×1920 screen a 1920×1080 creative gives 1.0
     * both ways, takes the second branch with y = 1080, which does not exceed the width, and
     * stores 1080×1920.
     */
    protected void fitAdSize(Context context, int width, int height) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        int x, y;
        float scaleX = w / (float) height;
        float scaleY = h / (float) width;
        if (scaleX < scaleY) {
            x = (int) (width * scaleX);
            if (x > h) {
                x = h;
            }
            adSize = new Point(w, x);
        } else {
            y = (int) (height * scaleY);
            if (y > w) {
                y = w;
            }
            adSize = new Point(y, h);
        }
    }

    public san.ad.AdData getAd() {
        return ad;
    }

    /**
     * The ad is stored before initTrigger because each trigger is built from it.
     */
    public void bindAd(san.ad.AdData ad, FullScreenAdListener listener) {
        this.ad = ad;
        adListener = listener;
        initTrigger(san.ad.AdDataUtils.usesWebAction(ad));
    }

    /**
     * Keeps the full screen width and derives the height from the subclass's reference size; e.g.
     * 660×371 on a 1080-pixel-wide screen gives a ratio of about 0.562 and a height of 607.
     */
    protected void setWidthByRatio(Context context, int adSourceType) {
        Point adSize = getAdSizeFor(adSourceType);
        float ratio = (float) adSize.y / adSize.x;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = (int) (w * ratio);
        this.adSize = new Point(w, h);
    }

    /**
     * Returns a zero-sized Point and logs a warning when neither fitAdSize nor setWidthByRatio has
     * run yet.
     */
    protected Point getAdSize() {
        if (adSize != null) {
            return adSize;
        }
        san.log.Logger.w("Mads.BaseFullScreen", "Point adSize not initialization");
        return new Point();
    }

    protected abstract Point getAdSizeFor(int adSourceType);

    /**
     * Needs the native trigger; for a web-action ad it is null, so the call only logs an error.
     * All perform methods pass the application context.
     */
    public void performAction(Context context, String clickUrl) {
        if (actionTrigger == null) {
            san.log.Logger.e("Mads.BaseFullScreen", new Exception("ActionTrigger is NUll!!!"));
            return;
        }

        actionTrigger.performAction(context.getApplicationContext(), null, clickUrl);
    }

    /**
     * Unlike performAction, a missing trigger is skipped silently here.
     */
    public void performTypedAction(Context context, String action, int actionType) {
        if (actionTrigger != null) {
            actionTrigger.performAction(context.getApplicationContext(), action, actionType);
        }
    }

    public void performClick(Context context) {
        if (actionTrigger == null) {
            san.log.Logger.e("Mads.BaseFullScreen", new Exception("ActionTrigger is NUll!!!"));
            return;
        }

        actionTrigger.performClick(context.getApplicationContext(), null);
    }

    /**
     * Works only for ads bound with web actions; otherwise webTrigger is null and an error is
     * logged.
     */
    public void triggerWebAction(Context context, String clickUrl) {
        if (webTrigger == null) {
            san.log.Logger.e("Mads.BaseFullScreen", new Exception("WebActionTrigger is NUll!!!"));
            return;
        }

        webTrigger.handleClick(context.getApplicationContext(), clickUrl);
    }

    /**
     * Sizes the optional top_margin view to the status bar height so the layout starts below it;
     * layouts without that view are left as they are.
     */
    protected void adjustTopMargin(View parentView) {
        View topMargin = parentView.findViewById(R.id.top_margin);
        if (topMargin != null) {
            ViewGroup.LayoutParams params = topMargin.getLayoutParams();
            params.height = san.ui.StatusBarHeight.getStatusBarHeight(parentView.getContext());
            topMargin.setLayoutParams(params);
        }
    }

    public abstract void setCountdownText(String text);

    public abstract void showText(final String text);

    public abstract void onShow();

    public abstract void release();

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public boolean isBackDisabled() {
        return false;
    }

    public FullScreenAdListener getAdListener() {
        return adListener;
    }

    public void setCloseHandler(OnCloseListener closeHandler) {
        this.closeHandler = closeHandler;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
