/*
 * Shows an inline ad or landing-page video with a cover image, loading spinner, seek bar, sound
 * toggle and error panel around the base class's player. setAdData or setLandingPageData supplies
 * the video URL and loads the cover into the background image. Player callbacks then switch these
 * views: the cover hides when playback starts and returns on completion, error or loss of the
 * surface. The seek bar takes its maximum from onDurationReady and its progress and buffer levels
 * from the update callbacks, while the listener hears surface availability and completion.
 */
package san.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatix.R;
import com.brivatix.ads.SanImageLoader;

import san.ad.AdData;
import san.ad.LandingPage;
import san.response.AdResponse;
import san.player.VideoUrlHelper;

public class MediaVideoView extends BaseVideoView {

    private ImageView backgroundView;
    private ProgressBar loadingBar;
    private ProgressBar seekProgress;
    private AdData adModel;
    private san.c.VideoViewListener mediaViewListener;
    private ImageView soundView;
    private LinearLayout errorLayout;
    private ImageView replayButton;
    private TextView errorMessageView;
    private LandingPage.VideoData landingPageData;

    /**
     * Decides whether the sound button shows while preparing, after completion and on error.
     * During playback it applies only when the creative turns the volume button off.
     */
    private boolean showSoundView;

    public MediaVideoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Uses one fixed layout with no override. The replay button uses the base class's replay
     * listener, and the view starts unmuted.
     */
    private void initView(Context context) {
        View videoRootView = FrameLayout.inflate(context, R.layout.san_media_view_layout, null);
        backgroundView = videoRootView.findViewById(R.id.iv_background);
        loadingBar = videoRootView.findViewById(R.id.loading_progress);
        seekProgress = videoRootView.findViewById(R.id.seek_progress);
        soundView = videoRootView.findViewById(R.id.iv_sound);

        errorLayout = videoRootView.findViewById(R.id.ll_error_layout);
        replayButton = videoRootView.findViewById(R.id.iv_replay_btn);
        errorMessageView = videoRootView.findViewById(R.id.tv_error_message);
        replayButton.setOnClickListener(replayClickListener);

        setMuteState(false);
        soundView.setOnClickListener(muteClickListener);

        mediaViewFrameLayout.removeAllViews();
        mediaViewFrameLayout.addView(videoRootView);
    }

    /**
     * The built-in button is hidden and replaced, and the new one must be non-null. From then on,
     * mute changes update the selection of the new button only.
     */
    public void setSoundView(ImageView soundView, boolean showSoundView) {
        if (this.soundView != null) {
            this.soundView.setVisibility(GONE);
        }
        this.soundView = soundView;
        this.soundView.setOnClickListener(muteClickListener);
        this.showSoundView = showSoundView;
    }

    @Override
    public void onPlayStarted() {
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (seekProgress != null) {
            seekProgress.setVisibility(View.VISIBLE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (soundView != null) {
            // When creative info exists and turns the volume button off, visibility follows
            // showSoundView; otherwise the button is always shown.
            soundView.setVisibility(adModel != null &&
                    adModel.getCreative() != null &&
                    !adModel.getCreative().isShowVolume() ? showSoundView ? VISIBLE : View.GONE : VISIBLE);
        }
    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onPreparing() {
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (soundView != null) {
            soundView.setVisibility(showSoundView ? VISIBLE : View.GONE);
        }
    }

    /**
     * landingPage must be non-null; both the video URL and the cover come from it, and adModel is
     * left unchanged.
     */
    public void setLandingPageData(LandingPage.VideoData landingPage) {
        this.landingPageData = landingPage;
        setVideoUrl(landingPage.getVideoUrl());
        SanImageLoader.getInstance().loadUri(getContext(), landingPageData.getCoverUrl(), backgroundView);
    }

    /**
     * adData must be non-null, and its creative must be non-null whenever the helper returns an
     * empty URL.
     */
    public void setAdData(AdData adData) {
        this.adModel = adData;
        String videoUrl = VideoUrlHelper.getVideoUrl(adData);
        // The creative info URL is the fallback when the helper returns empty; getCreative()
        // must then be non-null.
        setVideoUrl(TextUtils.isEmpty(videoUrl)
                ? adModel.getCreative().getVideoUrl()
                : videoUrl);
        // Without creative info there is no cover image to load.
        SanImageLoader.getInstance().loadUri(getContext(), adModel.getCreative() == null ? null
                : adModel.getCreative().getImageUrl(), backgroundView);
    }

    public void setMediaViewListener(san.c.VideoViewListener mediaViewListener) {
        this.mediaViewListener = mediaViewListener;
    }

    /**
     * Keeps the cover image scaled the same way as the video.
     */
    @Override
    public void setScaleType(ImageView.ScaleType type) {
        super.setScaleType(type);
        backgroundView.setScaleType(type);
    }

    @Override
    public void onPlayCompleted() {
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
        if (seekProgress != null) {
            seekProgress.setVisibility(View.GONE);
        }
        if (soundView != null) {
            soundView.setVisibility(showSoundView ? VISIBLE : View.GONE);
        }
        if (mediaViewListener != null) {
            mediaViewListener.onComplete();
        }
    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onProgressUpdate(int progress, int duration) {
        if (seekProgress != null) {
            seekProgress.setProgress(progress);
        }
    }

    @Override
    public void onPlayError(String error, Throwable throwable) {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
        if (seekProgress != null) {
            seekProgress.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (soundView != null) {
            soundView.setVisibility(showSoundView ? View.VISIBLE : View.GONE);
        }

        String errorText = getResources().getString(R.string.san_media_player_error_wrong);
        // The three I/O-related error names switch to the network message; any other value,
        // including null, keeps the generic message.
        if ("error_io".equals(error) || "error_open_failed".equals(error) || "error_network".equals(error)) {
            errorText = getResources().getString(R.string.san_media_player_network_err_msg);
        }
        errorMessageView.setText(errorText);
    }

    @Override
    public void onDurationReady(int duration) {
        // The maximum is the duration, so progress values from onProgressUpdate fill the bar in
        // the same units.
        if (seekProgress != null) {
            seekProgress.setMax(duration);
        }
    }

    @Override
    protected void onSurfaceDestroyed() {
        // The cover returns whenever the surface goes away, so no blank area shows.
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingStart() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferUpdate(int secondaryProgress) {
        if (seekProgress != null) {
            seekProgress.setSecondaryProgress(secondaryProgress);
        }
    }

    @Override
    protected void onSurfaceAvailable() {
        if (mediaViewListener != null) {
            mediaViewListener.onSurfaceTextureAvailable();
        }
    }

    @Override
    protected void onSurfaceUpdated() {

    }

    @Override
    protected void onMuteStateChanged(boolean muted) {
        if (soundView != null) {
            soundView.setSelected(muted);
        }
    }

    /**
     * Without custom tracking info, only the AdResponse constructor's values apply. With it, the
     * ad-level first-quartile, click, midpoint and index values are written first and then
     * overwritten by the custom info, so all of these fields end up coming from the custom info.
     */
    @Override
    protected AdResponse createPlayTrackInfo() {
        AdResponse model = new AdResponse(adModel);
        if (adModel != null && adModel.getVideoTrackingInfo() != null) {
            model.setFirstQuartileUrls(adModel.getFirstQuartileTrackers());
            model.setClickUrls(adModel.getClickTrackers());
            model.setMidpointUrls(adModel.getMidpointTrackers());
            model.setIndex(adModel.getIndex());

            model.setFirstQuartileUrls(adModel.getVideoTrackingInfo().getFirstQuartileUrls());
            model.setMidpointUrls(adModel.getVideoTrackingInfo().getMidpointUrls());
            model.setThirdQuartileUrls(adModel.getVideoTrackingInfo().getThirdQuartileUrls());
            model.setCompleteUrls(adModel.getVideoTrackingInfo().getCompleteUrls());
            model.setIndex(adModel.getVideoTrackingInfo().getIndex());
            model.setClickUrls(adModel.getVideoTrackingInfo().getClickUrls());
        }
        return model;
    }
}
