/*
 * Adapts an ExoPlayer instance to the VideoPlayer interface, turning the player's callbacks into
 * StatusListener, ProgressListener and SizeListener calls that are always posted to the main
 * looper. createPlayer has to run first: it starts a background HandlerThread whose PlayerHandler
 * drives a progress tick, builds the main-thread Handler, and builds the player. startPlay
 * normalizes and checks the URL, sets the media item and prepares it. Reaching the ready state
 * starts a tick chain that reports the position every 500 ms, and stopPlay, player errors and
 * release cancel it. Beside the player, the only playback state kept is the autoplay flag, the
 * ended flag and the last accepted URL.
 */
package san.exo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;

import san.log.Logger;
import san.player.VideoPlayer;
import san.util.UrlUtils;

public class ExoPlayerWrapper implements Player.Listener, VideoPlayer {
    /**
     * The only message kind PlayerHandler acts on; one is removed before another is sent, so at
     * most one tick is pending.
     */
    private static final int MSG_PROGRESS = 10;
    private static String TAG = "Ad.ExoPlayerWrapper";
    private Context context;
    private SimpleExoPlayer player;
    private VideoPlayer.StatusListener eventListener;
    private VideoPlayer.ProgressListener progressListener;
    private VideoPlayer.SizeListener sizeListener;
    private Handler mainHandler;
    private HandlerThread handlerThread;
    private PlayerHandler playerHandler;
    /**
     * Set by setAutoPlay, resumePlay and restart, and read only by startPlay; while it is false,
     * startPlay prepares the media but leaves it paused.
     */
    private boolean playWhenReady;
    /**
     * True after STATE_ENDED and false again once buffering or ready is reported; isCompleted
     * returns it.
     */
    private boolean ended;
    /**
     * The normalized URL from the last startPlay that reached a live player; restart replays it
     * from position 0.
     */
    private String currentUrl;
    /**
     * Created here for a TextureView and owned by this class; a Surface handed in directly is
     * never stored.
     */
    private Surface surface;

    public ExoPlayerWrapper(Context ctx) {
        // Only the application context is kept, and it is the one given to the player builder.
        this.context = ctx.getApplicationContext();
    }

    private void sendDelayedMessage(int msgId, Object data, long delayMillis) {
        // Nothing is sent before createPlayer or after release has quit the thread, so a stray
        // tick cannot restart the chain.
        if (playerHandler != null && handlerThread != null
                && handlerThread.isAlive()) {
            playerHandler.removeMessages(msgId);
            Message msg = playerHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = data;
            playerHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    @Override
    public void createPlayer() {
        // The thread and handlers are rebuilt only when one is missing or the thread has died, as
        // after release sets the thread to null; a live set is reused.
        if (handlerThread == null || !handlerThread.isAlive()
                || playerHandler == null || mainHandler == null) {
            if (null != handlerThread) {
                handlerThread.quit();
            }
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            playerHandler = new PlayerHandler(handlerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // An existing player is kept, so a repeated call only repairs the threads.
        if (null != player) {
            return;
        }

        Logger.d(TAG, "doCreatePlayer()");
        player = new SimpleExoPlayer.Builder(context).build();
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(this);
        player.addAnalyticsListener(new EventLogger(null));
    }

    @Override
    public void release() {
        try {
            // Ticks are cancelled before the release so none runs against a released player.
            // Nulling the field lets createPlayer build a fresh one, with a new thread. The
            // surface made for a TextureView is released with the player.
            cancelMessages(MSG_PROGRESS);
            if (null != player) {
                player.release();
                player = null;
            }
            if (null != surface) {
                surface.release();
                surface = null;
            }
            if (null != handlerThread) {
                handlerThread.quit();
                handlerThread = null;
            }
        } catch (Exception e) {
            Logger.d(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
        }
    }

    @Override
    public void setDisplay(TextureView textureView) {
        doSetDisplay(textureView);
    }

    private void doSetDisplay(Object display) {
        if (null == player) {
            Logger.d(TAG, "doSetDisplay(): No player.");
            return;
        }
        try {
            Logger.d(TAG, "doSetDisplay():");
            // A Surface is used as given, a TextureView gets a new Surface built from its
            // SurfaceTexture, and any other value, null included, clears the video output.
            if (display instanceof Surface) {
                player.setVideoSurface((Surface) display);
            } else if (display instanceof TextureView) {
                // The surface made for an earlier TextureView is released once it is replaced.
                Surface old = surface;
                surface = new Surface(((TextureView) display).getSurfaceTexture());
                player.setVideoSurface(surface);
                if (null != old) {
                    old.release();
                }
            } else {
                player.clearVideoSurface();
            }
        } catch (Exception e) {
            Logger.d(TAG, "doSetDisplay(): Exception " + e.toString());
        }
    }

    @Override
    public void startPlay(String url, int msec) {
        String playUrl = UrlUtils.normalize(url);
        Logger.d(TAG, "startPlay(): " + msec + ", " + playUrl);
        // An empty URL reports "file_path_null" and stops here; a missing player returns without
        // changing currentUrl or reporting anything.
        if (!checkSource(playUrl)) {
            return;
        }
        if (null == player) {
            Logger.d(TAG, "setDataSource(): No player.");
            return;
        }
        currentUrl = playUrl;
        try {
            MediaItem mediaItem = MediaItem.fromUri(playUrl);
            // msec is the start position in milliseconds, so startPlay(url, 3000) prepares the
            // media at the three-second mark.
            player.setMediaItem(mediaItem, msec);
            Logger.d(TAG, "prepare");
            player.prepare();
            Logger.d(TAG, "start play");
            if (playWhenReady) {
                player.play();
            }
        } catch (Exception e) {
            // The error reaches the status listener through the main handler, not on this thread.
            reportError("prepare_failed", e);
            Logger.d(TAG, "setDataSource(): Exception " + e.toString());
        }
    }

    @Override
    public void setAutoPlay(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void stopPlay() {
        if (null == player) {
            Logger.d(TAG, "stopPlay(): No player.");
            return;
        }
        Logger.d(TAG, "stopPlay(): ");
        try {
            player.stop();
            // Ticks are cancelled after stop, so no position report follows the onStopped
            // callback.
            cancelMessages(MSG_PROGRESS);
            postStopped();
        } catch (Exception e) {
            Logger.d(TAG, "stopPlay(): Exception " + e.toString());
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void resumePlay() {
        if (null == player) {
            Logger.d(TAG, "resumePlay(): No media player.");
            return;
        }
        Logger.d(TAG, "resumePlay():");
        // Setting the flag here means a later startPlay or restart begins playing as soon as it is
        // prepared.
        playWhenReady = true;
        player.setPlayWhenReady(true);
    }

    @Override
    public void pausePlay() {
        if (null == player) {
            Logger.d(TAG, "resumePlay(): No media player.");
            return;
        }
        Logger.d(TAG, "pausePlay():");
        player.pause();
        // The progress tick is not cancelled, so a paused player keeps reporting the same position
        // every 500 ms.
        postPaused();
    }

    public void restart() {
        if (null == player) {
            Logger.d(TAG, "reStart(): No media data or no media player.");
            return;
        }
        playWhenReady = true;
        // Replays from 0 with autoplay forced on; if no URL has been accepted yet, checkSource
        // reports "file_path_null" instead.
        setDataSource(currentUrl);
    }

    public void setDataSource(String url) {
        startPlay(url, 0);
    }

    @Override
    public int getCurrentPosition() {
        if (null != player) {
            // The position in milliseconds is narrowed to int, so it only fits for about 24.8 days
            // of media.
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // An unknown duration, such as a live stream's, is 0 rather than the narrowed TIME_UNSET.
        if (null != player && player.getDuration() != C.TIME_UNSET) {
            return (int) player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isCompleted() {
        return ended;
    }

    @Override
    public void setVolume(int value) {
        if (null == player) {
            return;
        }
        Logger.d(TAG, "setVolume(): Current volume = " + value);
        // The 0 to 100 input is clamped and scaled to a gain: -5 gives 0, 40 gives 0.4, and 150
        // gives 1.0.
        float volume = ((value < 0) ? 0 : Math.min(value, 100)) * 0.01F;
        player.setVolume(volume);
    }

    @Override
    public void setStatusListener(VideoPlayer.StatusListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setProgressListener(VideoPlayer.ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setSizeListener(VideoPlayer.SizeListener listener) {
        this.sizeListener = listener;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (null == player || null == mainHandler) {
            return;
        }
        // STATE_IDLE falls to the default branch and leaves ended as it was.
        switch (state) {
            case Player.STATE_BUFFERING:
                mainHandler.post(() -> reportBuffering());
                break;
            case Player.STATE_READY:
                // The duration and prepared posts share one main-thread queue, so onDuration
                // always arrives before onPrepared; the zero-delay message then starts the tick
                // chain.
                mainHandler.post(() -> postDuration());
                postPrepared();
                sendDelayedMessage(MSG_PROGRESS, null, 0);
                break;
            case Player.STATE_ENDED:
                // Returning here skips the reset below, so ended stays true, and the tick chain
                // keeps running.
                postCompletion();
                ended = true;
                return;
            default:
                return;
        }
        // Reached only from buffering or ready, which means playback is no longer at its end.
        ended = false;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Fell behind the live window: reload the current source
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // restart reloads the current URL from 0 with autoplay on, keeping the same player.
            restart();
        } else {
            // The error is posted before the player is released; after that, calls log "No player"
            // until createPlayer builds a new one.
            reportError(error.getMessage(), error);
            if (null != player) {
                player.release();
                player = null;
            }
        }

        Logger.d(TAG, "onError(): Exception = " + error);
        // Ticks stop in both branches, so a restarted player gets a new chain only when it reaches
        // ready again.
        cancelMessages(MSG_PROGRESS);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Logger.d(TAG, "onVideoSizeChanged width = " + videoSize.width
                + " height = " + videoSize.height);

        // A zero dimension releases the player, the surface and the thread; mainHandler survives
        // release, so the error below is still delivered.
        if (videoSize.width == 0 || videoSize.height == 0) {
            release();
            reportError("invalid_video_size", null);
            return;
        }
        // The listener is called on the main thread, like every other notification.
        mainHandler.post(() -> notifyVideoSize(videoSize));
    }

    private void onPrepared() {
        if (null != eventListener) {
            eventListener.onPrepared();
        }
    }

    private void onCompletion() {
        if (null != eventListener) {
            eventListener.onCompletion();
        }
    }

    private void onStopped() {
        if (null != eventListener) {
            eventListener.onStopped();
        }
    }

    private void notifyError(String error, Throwable e) {
        if (null != eventListener) {
            eventListener.onError(error, e);
        }
    }

    private void notifyPaused() {
        if (null != eventListener) {
            eventListener.onPaused();
        }
    }

    private void notifyPosition(int msec) {
        if (null != progressListener) {
            progressListener.onProgress(msec);
        }
    }

    private void notifyVideoSize(VideoSize videoSize) {
        if (null != sizeListener) {
            // The same width and height are passed for both pairs of size arguments.
            sizeListener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.width, videoSize.height);
        }
    }

    private void postPrepared() {
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(() -> onPrepared());
    }

    private void postCompletion() {
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(() -> onCompletion());
    }

    private void postPaused() {
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(() -> notifyPaused());
    }

    private void postStopped() {
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(() -> onStopped());
    }

    private void postDuration() {
        if (null != progressListener) {
            progressListener.onDuration(getDuration());
        }
    }

    private void reportError(String err, Throwable e) {
        // Before createPlayer no main handler exists, so the error is dropped without being
        // logged.
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(() -> notifyError(err, e));
        Logger.d(TAG, "notifyError: " + err);
    }

    private void reportProgress() {
        if (null != player) {
            // Runs on the main thread and reads the position at the moment it is posted there, not
            // when the tick fired.
            notifyPosition((int) player.getCurrentPosition());
        }
    }

    private void reportBuffering() {
        if (null != progressListener && null != player) {
            // The player's buffered percentage, from 0 to 100, is what the listener receives.
            progressListener.onBuffering(player.getBufferedPercentage());
        }
    }

    // Any non-empty source is accepted; only an empty one is reported as an error
    private boolean checkSource(String url) {
        boolean valid = false;
        if (TextUtils.isEmpty(url)) {
            reportError("file_path_null", null);
        } else if (isHttpUri(url)) {
            valid = true;
        } else {
            isFileUri(url);
            valid = true;
        }
        return valid;
    }

    private boolean isHttpUri(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://")
                || uri.startsWith("rtmp://");
    }

    private boolean isFileUri(String uri) {
        return uri.startsWith("file://");
    }

    // Reports the position on the main thread and schedules the next update
    private void startProgressUpdates() {
        if (null == player || null == mainHandler) {
            return;
        }

        // Each tick on the background thread posts one report and schedules the next 500 ms later,
        // giving about two updates a second until cancelled.
        mainHandler.post(() -> reportProgress());
        sendDelayedMessage(MSG_PROGRESS, null, 500);
    }

    private void cancelMessages(int what) {
        // Matches sendDelayedMessage's guard, so cancelling before createPlayer or after release
        // does nothing.
        if (null != playerHandler && null != handlerThread && handlerThread.isAlive()) {
            playerHandler.removeMessages(what);
        }
    }

    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            if (msg.what == MSG_PROGRESS) {
                startProgressUpdates();
            }
        }
    }
}
