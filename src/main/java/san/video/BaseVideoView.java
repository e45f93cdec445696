package san.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import san.media.PlayerController;
import san.player.MediaPlayerWrapper;
import san.response.AdResponse;

/**
 * A video surface driven by MediaPlayerWrapper. The player's events reach the subclass's hooks
 * on the main thread; the overlay views go into mediaViewFrameLayout, above the video. A play
 * gets its tracking URLs from createPlayTrackInfo and tells its events to a VideoEventTracker.
 */
public abstract class BaseVideoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        PlayerController.StateListener, PlayerController.ProgressListener, PlayerController.VideoSizeListener {

    protected TextureView textureView;
    protected ViewGroup mediaViewFrameLayout;
    private final PlayerController player = new MediaPlayerWrapper();
    private String videoUrl;
    private boolean muted;
    private boolean checkWindowFocus;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private final VideoTrackingListener tracker = new VideoEventTracker();
    private AdResponse trackInfo;
    private long playStartTime;
    private boolean started;
    private boolean paused;
    private int trackedQuartiles;

    protected View.OnClickListener muteClickListener = v -> setMuteState(!muted);
    protected View.OnClickListener replayClickListener = v -> start();

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaViewFrameLayout = new FrameLayout(context);
        addView(mediaViewFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setStateListener(this);
        player.setProgressListener(this);
        player.setVideoSizeListener(this);
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    public void setScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
    }

    /**
     * When on, playback pauses while the window loses focus and resumes when it comes back.
     */
    public void setCheckWindowFocus(boolean check) {
        this.checkWindowFocus = check;
    }

    public void setMuteState(boolean muted) {
        if (muted != this.muted) {
            if (muted) {
                tracker.onVideoMute(trackInfo);
            } else {
                tracker.onVideoUnmute(trackInfo);
            }
        }
        this.muted = muted;
        player.setVolume(muted ? 0 : 100);
        onMuteStateChanged(muted);
    }

    /**
     * Prepares the URL on first call and plays; later calls resume or replay it. The first call,
     * and the first after a release, starts a new play with its tracking URLs built now.
     */
    public void start() {
        if (trackInfo == null) {
            trackInfo = createPlayTrackInfo();
            playStartTime = System.currentTimeMillis();
            started = false;
            trackedQuartiles = 0;
        }
        player.init();
        if (textureView.isAvailable()) {
            player.setDisplay(textureView);
        }
        player.setVolume(muted ? 0 : 100);
        player.setAutoPlay(true);
        player.prepare(videoUrl, 0);
        player.resumePlay();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /**
     * Stops the video for good: focus changes no longer resume it.
     */
    public void stopPlayback() {
        checkWindowFocus = false;
        player.stopPlay();
    }

    /**
     * Skips the rest of the video.
     */
    public void skipPlay() {
        tracker.onVideoSkip(trackInfo);
        stopPlayback();
    }

    /**
     * Ends the play for good: its close is tracked once.
     */
    public void releasePlayer() {
        tracker.onVideoClose(trackInfo);
        trackInfo = null;
        player.release();
    }

    /**
     * A play failure, the player's own or another (a code such as "603"): logged and tracked, the
     * reason filling the error URLs' ERRORCODE.
     */
    public void reportPlayError(String reason) {
        san.log.Logger.d("MediaView", "play error " + reason + " : " + videoUrl);
        tracker.onVideoError(trackInfo, reason, System.currentTimeMillis() - playStartTime, reason);
    }

    /**
     * A click on the ad of this play.
     */
    protected void trackClick() {
        tracker.onVideoClick(trackInfo);
    }

    /**
     * Each quarter of the video that the position has passed is tracked once, with its percent.
     */
    private void trackQuartiles(int position, int duration) {
        while (duration > 0 && trackedQuartiles < 3 && position * 4L >= (trackedQuartiles + 1L) * duration) {
            trackedQuartiles++;
            if (trackedQuartiles == 1) {
                tracker.onVideoFirstQuartile(trackInfo, 25, position);
            } else if (trackedQuartiles == 2) {
                tracker.onVideoMidpoint(trackInfo, 50, position);
            } else {
                tracker.onVideoThirdQuartile(trackInfo, 75, position);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!checkWindowFocus) {
            return;
        }
        if (hasWindowFocus) {
            player.resumePlay();
        } else {
            player.pausePlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setDisplay(textureView);
        onSurfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        onSurfaceDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        onSurfaceUpdated();
    }

    /**
     * FIT_CENTER keeps the whole picture inside the view; other scale types fill the view.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight) {
        if (scaleType != ImageView.ScaleType.FIT_CENTER || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        textureView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    @Override
    public void onError(String error, Throwable throwable) {
        reportPlayError(error);
        onPlayError(error, throwable);
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStarted() {
        if (!started) {
            started = true;
            tracker.onVideoStart(trackInfo, player.getCurrentPosition());
        } else if (paused) {
            tracker.onVideoResume(trackInfo);
        }
        paused = false;
        onPlayStarted();
    }

    @Override
    public void onCompleted() {
        // Quarters that no progress tick reached are tracked before the completion.
        trackQuartiles(getDuration(), getDuration());
        tracker.onVideoComplete(trackInfo, 100, getDuration());
        onPlayCompleted();
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onPaused() {
        paused = true;
        tracker.onVideoPause(trackInfo);
        onPlayPaused();
    }

    @Override
    public void onProgressUpdate(int position) {
        trackQuartiles(position, player.getDuration());
        onProgressUpdate(position, player.getDuration());
    }

    @Override
    public void onBufferingUpdate(int percent) {
        onBufferUpdate(percent * player.getDuration() / 100);
    }

    @Override
    public void onRenderingStart(int duration) {
        onDurationReady(duration);
    }

    public abstract void onPlayStarted();

    public abstract void onBufferingStart();

    public abstract void onBufferingEnd();

    public abstract void onPreparing();

    public abstract void onPlayPaused();

    public abstract void onBufferUpdate(int secondaryProgress);

    public abstract void onPlayCompleted();

    public abstract void onProgressUpdate(int progress, int duration);

    public abstract void onPlayError(String error, Throwable throwable);

    public abstract void onDurationReady(int duration);

    protected void onSurfaceDestroyed() {
    }

    protected void onSurfaceAvailable() {
    }

    protected void onSurfaceUpdated() {
    }

    protected void onMuteStateChanged(boolean muted) {
    }

    protected AdResponse createPlayTrackInfo() {
        return new AdResponse(null);
    }
}
