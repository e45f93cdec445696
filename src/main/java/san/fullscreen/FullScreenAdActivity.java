/*
 * Shows one full-screen ad that show() hands over through static fields, which onCreate takes and
 * clears. onCreate picks a view from ViewFactory by the ad's format id. Without one, a video
 * creative or a VAST ad plays in FullScreenVideoView; otherwise the show fails. A template view is
 * bound, loaded first when web based, set as content and followed by a countdown of the creative's
 * reward seconds. onDestroy stops the timer, releases the views and reports the close unless an
 * error already cleared the listener.
 */
package san.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brivatix.ads.AdError;
import com.brivatix.ads.AdFormat;

import san.ab.CountdownTimer;
import san.ad.AdData;
import san.ad.AdDataUtils;
import san.video.FullScreenVideoView;

/**
 * The SDK's full-screen ad screen: the Mads full-screen loaders hand it one ad and its listener.
 * The ad's format id picks its view (ViewFactory); the view counts down the creative's reward
 * seconds, then shows its close button and reports the ad completed. A video ad of a format with
 * no view plays in FullScreenVideoView, which reports its reward as the completion.
 */
public class FullScreenAdActivity extends Activity {

    /**
     * The ad and its listener are objects that cannot go in the Intent, so they wait here. show
     * must run before onCreate, and a second show before then replaces the first ad.
     */
    private static AdData pendingAd;
    private static FullScreenAdListener pendingListener;
    private static AdFormat pendingFormat;

    protected AdData adData;
    protected FullScreenAdListener listener;
    protected AdFormat adFormat;
    protected BaseFullScreen fullScreen;
    protected FullScreenVideoView videoView;
    private CountdownTimer countdown;

    public static void show(Context context, AdData adData, AdFormat adFormat,
            FullScreenAdListener listener) {
        pendingAd = adData;
        pendingFormat = adFormat;
        pendingListener = listener;
        Intent intent = new Intent(context, FullScreenAdActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adData = pendingAd;
        listener = pendingListener;
        adFormat = pendingFormat;
        // Cleared so a recreated instance finds nothing and finishes at once instead of showing
        // the same ad again.
        pendingAd = null;
        pendingListener = null;
        if (adData == null || listener == null) {
            finish();
            return;
        }
        fullScreen = ViewFactory.getInstance().createView(adData.getFormatId());
        // The video path needs no template view: the creative has video, or a VAST ad comes with a
        // creative.
        if (fullScreen == null && (AdDataUtils.hasVideo(adData.getCreative())
                || adData.getCreative() != null && adData.getVastAd() != null)) {
            showVideo();
            return;
        }
        if (fullScreen == null) {
            showError(AdError.UN_SUPPORT_TYPE_ERROR);
            return;
        }
        fullScreen.bindAd(adData, listener);
        fullScreen.setAdFormat(adFormat);
        // The template's close control finishes the activity, and onDestroy then reports
        // onAdClosed.
        fullScreen.setCloseHandler(this::finish);
        // Only a load failure needs handling; it ends the show through showError.
        if (fullScreen instanceof WebFullScreen) {
            ((WebFullScreen) fullScreen).load(this, new WebFullScreen.LoadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(AdError error) {
                    showError(error);
                }
            });
        }
        // If a load failure already finished the activity, no view is built, and the second
        // showError does nothing because it checks isFinishing.
        View view = isFinishing() ? null : fullScreen.createView(this);
        if (view == null) {
            showError(AdError.DIS_CONDITION_ERROR);
            return;
        }
        setContentView(view);
        listener.onAdShown();
        startCountdown();
    }

    private void showVideo() {
        // Video clicks go through ActionTrigger. Its handler reports onAdClicked only for message
        // code 4 and consumes every message.
        san.action.ActionTrigger clickTrigger = new san.action.ActionTrigger(adData, new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 4 && listener != null) {
                listener.onAdClicked();
            }
            return true;
        }));
        videoView = new FullScreenVideoView(this, adFormat);
        // Passes 0 for landscape and 1 for any other orientation.
        videoView.setCurrentOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1);
        videoView.setRewardVideoListener(new san.c.VideoViewListener() {
            @Override
            public void onSurfaceTextureAvailable() {
                videoView.start();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAdRewarded() {
                // For video, the reward event counts as completion, and the end of playback
                // reports nothing.
                listener.onAdCompleted();
            }

            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onPerformClick(String source, boolean performAction, boolean direct) {
                clickTrigger.performClick(FullScreenAdActivity.this, source);
            }
        });
        videoView.setAdData(adData);
        setContentView(videoView);
        listener.onAdShown();
    }

    private void startCountdown() {
        // A missing creative gives 0 seconds; otherwise, for example, 5 seconds become a 5000 ms
        // timer ticking every 1000 ms.
        long seconds = adData.getCreative() == null ? 0 : adData.getCreative().getRewardSeconds();
        fullScreen.showText("");
        countdown = new CountdownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, so 4200 ms shows "5" and 1 ms
                // shows "1".
                fullScreen.setCountdownText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // At the end the view's onShow runs, then the ad is reported completed.
                fullScreen.onShow();
                listener.onAdCompleted();
            }
        }.start();
    }

    private void showError(AdError error) {
        // The isFinishing check reports an error only once; clearing the listener keeps onDestroy
        // from also reporting onAdClosed.
        if (!isFinishing()) {
            listener.onAdShowError(error);
            listener = null;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // For video, back goes to the video view's own close handling; a template view can block
        // back entirely.
        if (videoView != null) {
            videoView.handleClose();
        } else if (fullScreen == null || !fullScreen.isBackDisabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            countdown.cancel();
        }
        if (fullScreen != null) {
            fullScreen.release();
        }
        if (videoView != null) {
            videoView.release();
        }
        // Null after a show error or a missing handoff, so onAdClosed follows only shows that did
        // not fail.
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
