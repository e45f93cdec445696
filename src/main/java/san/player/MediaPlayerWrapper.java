/*
 * Wraps Android's MediaPlayer behind PlayerController, keeping its own playback state in a
 * PlaybackInfo that every command checks before it touches the player. Commands run on the
 * caller's thread. The player's callbacks move the state onward: prepare leads to onPrepared,
 * rendering start begins a progress loop on a private HandlerThread, and errors reset the player.
 * Every listener call is posted to the main looper, while the state is updated at once on the
 * calling thread. init() must run before any other command, since it creates the handlers and the
 * player; release() tears both down, and init() builds them again.
 */
package san.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import san.log.Logger;
import san.media.PlaybackInfo;
import san.media.PlaybackState;
import san.media.PlayerController;
import san.util.UrlUtils;

public class MediaPlayerWrapper implements PlayerController, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Used both as the log tag and as the name of the progress thread.
     */
    private static String TAG = "Ad.MediaPlayerWrapper";
    /**
     * Runs only the progress ticks; it is created in init() and quit in release().
     */
    private HandlerThread playerThread;
    /**
     * Main-looper handler that delivers every listener callback, so listeners always run on the
     * main thread.
     */
    private Handler mainHandler;

    private PlayerController.VideoSizeListener videoSizeListener;

    private PlaybackInfo playerState;
    private PlayerController.StateListener stateListener;
    private PlayerController.ProgressListener progressListener;
    /**
     * Volatile because the progress thread reads it while release() on another thread may set it
     * to null.
     */
    private volatile MediaPlayer mediaPlayer;
    /**
     * Bound to playerThread's looper, so queued ticks run off the main thread.
     */
    private PlayerHandler playerHandler;
    /**
     * The only message type used; the handler ignores any other value.
     */
    private final int MSG_PROGRESS_TICK = 10;

    /**
     * Turns each tick message into a handleProgressTick() call on the player thread.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == MSG_PROGRESS_TICK) {
                MediaPlayerWrapper.this.handleProgressTick();
            }
        }
    }

    public MediaPlayerWrapper(){

    }


    // Replaces any pending message of the same type on the player thread
    private void sendMessage(int what, Object obj, long delayMillis) {
        // Nothing is queued once the thread has quit, which is how release() ends the tick loop
        // for good.
        if(playerHandler!=null && playerThread!=null && playerThread.isAlive()){
            // Dropping the pending message first keeps a single tick chain alive, even when
            // rendering start fires again while ticks are running.
            playerHandler.removeMessages(what);
            Message msg = playerHandler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            playerHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    @Override
    public void init() {
        // The thread and handlers are rebuilt only when one is missing or the thread has died, as
        // after release(), so calling init() twice keeps the running thread.
        if(playerThread == null || !playerThread.isAlive() || playerHandler == null || mainHandler == null){
            if(playerThread != null){
                playerThread.quit();
            }
            playerThread = new HandlerThread(TAG);
            playerThread.start();
            playerHandler = new PlayerHandler(playerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Runs on every call but does nothing while a player exists, so playback in progress is
        // not disturbed.
        initPlayer();
    }

    private void initPlayer() {
        // Returning early keeps the current player and its state; after release() the field is
        // null and a fresh player and a fresh PlaybackInfo are made.
        if(mediaPlayer!=null){
            return;
        }
        Logger.d(TAG, "doCreatePlayer()");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Puts the new player in its idle state so that setDataSourceInternal can accept a URL.
        mediaPlayer.reset();
        playerState = new PlaybackInfo();
        playerState.reset();
    }

    @Override
    public void prepare(String url, int startPositionMs) {
        // If the URL is rejected or cannot be set, the state is not INITIALIZED and initialize()
        // does nothing, so no prepare is started.
        setDataSourceInternal(url, startPositionMs);
        initialize();
    }

    public void prepare(String url) {
        prepare(url, 0);
    }

    @Override
    public void release() {
        try{
            // Ticks are cancelled before the player is released, and a tick already running
            // holds the lock while it reads the player. The player thread is quit too; init()
            // starts a new one. Any exception is only logged.
            cancelMessage(MSG_PROGRESS_TICK);
            if(playerState!= null){
                Logger.d(TAG, "doReleasePlayer(): Current state = " + playerState.getState());
                playerState.setState(PlaybackState.END);
            }
            if(mediaPlayer!= null){
                synchronized (this){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            if(playerThread != null){
                playerThread.quit();
                playerThread = null;
            }
        }catch(Exception e){
            Logger.d(TAG, "doReleasePlayer(): Release occure exception " + e.toString());
        }
    }

    @Override
    public void stopPlay() {
        if((playerState!=null) && (mediaPlayer !=null)){
            Logger.d(TAG, "stopPlay(): Current state = " + playerState.getState());
            // These are the states where the code allows a stop; from any other state the call
            // only logs.
            if(playerState.getState() == PlaybackState.PREPARED || playerState.getState() == PlaybackState.STARTED || playerState.getState() == PlaybackState.PAUSED || playerState.getState() == PlaybackState.PLAYBACKCOMPLETED){
                try{
                    mediaPlayer.stop();
                    // Ticks stop with playback; they restart only when rendering starts again
                    // after a new prepare.
                    cancelMessage(MSG_PROGRESS_TICK);
                    notifyStopped();
                }catch (Exception e){
                    Logger.d(TAG, "stopPlay(): Exception " + e.toString());
                }
            }else{
                Logger.d(TAG, "stopPlay(): wrong states. Don't need stop");
            }
        }else{
            Logger.d(TAG, "stopPlay(): No media data or no media player.");
        }
    }

    @Override
    public void setDisplay(TextureView view) {
        doSetDisplay(view);
    }

    private void doSetDisplay(Object view){
        if((playerState!=null) && (mediaPlayer !=null)){
            try{
                Logger.d(TAG, "doSetDisplay(): Current state = " + playerState.getState());
                if (view instanceof Surface) {
                    mediaPlayer.setSurface((Surface) view);
                } else if (view instanceof TextureView) {
                    // The TextureView's SurfaceTexture is wrapped in a new Surface and handed to
                    // the player, then the local Surface is released.
                    Surface surface = new Surface(((TextureView) view).getSurfaceTexture());
                    mediaPlayer.setSurface(surface);
                    surface.release();
                } else {
                    // Any other object, null included, detaches the output surface.
                    mediaPlayer.setSurface(null);
                }
            }catch (Exception e){
                Logger.d(TAG, "doSetDisplay(): Exception " + e.toString());
            }

        }else{
            Logger.d(TAG, "doSetDisplay(): No media data or no media player.");
        }
    }

    public void restart() {
        if((playerState!=null) && (mediaPlayer !=null)){
            Logger.d(TAG, "reStart(): Current state = " + playerState.getState());
            // From a failed, released or idle state the stored URL is prepared again with autoplay
            // on. After release() the player is null, so END is only reached here if init() has
            // run since.
            if((playerState.getState() == PlaybackState.ERROR) || (playerState.getState() == PlaybackState.END) || (playerState.getState() == PlaybackState.IDLE)){
                playerState.setAutoPlay(true);
                prepare(playerState.getUrl());
            }else if(playerState.getState() == PlaybackState.STOPPED){
                playerState.setAutoPlay(true);
                // Stores position 0 so that onPrepared, after the next prepareAsync, starts from
                // the beginning and autoplay starts playback.
                seekTo(0);
                initialize();
            }else if(playerState.getState() == PlaybackState.PAUSED || playerState.getState() == PlaybackState.PLAYBACKCOMPLETED){
                // A paused or finished player can start again straight away, so no prepare is
                // needed.
                seekTo(0);
                resumeMedia();
            }
        }else{
            Logger.d(TAG, "reStart(): No media data or no media player.");
        }
    }

    @Override
    public void resumePlay() {
        if((playerState!=null) && (mediaPlayer != null)){
            Logger.d(TAG, "resumePlay(): Current state = " + playerState.getState());
            // Autoplay is set before the switch so that any prepare started below ends in playback
            // through onPrepared.
            playerState.setAutoPlay(true);
            switch (playerState.getState()){
                case IDLE:
                    prepare(playerState.getUrl());
                    break;
                case PREPARED:
                    if(!mediaPlayer.isPlaying()){
                        // Already prepared but not playing: onPrepared is run directly to repeat
                        // its seek and autoplay steps without preparing again.
                        onPrepared(mediaPlayer);
                    }
                    break;
                case STARTED:
                    if(!mediaPlayer.isPlaying()){
                        resumeMedia();
                    }else{
                        Logger.d(TAG, "resumePlay(): Do nothing as invalid state = " + playerState.getState());
                    }
                    break;
                case PAUSED:
                    resumeMedia();
                    break;
                case STOPPED:
                    // Position 0 makes onPrepared skip the seek, so playback restarts from the
                    // beginning after the new prepare.
                    playerState.setPosition(0);
                    initialize();
                    break;
                case PLAYBACKCOMPLETED:
                    // A finished player is stopped first, which moves the state to STOPPED, the
                    // state initialize() needs before it calls prepareAsync.
                    stopPlay();
                    playerState.setPosition(0);
                    initialize();
                    break;
                case ERROR:
                    restart();
                    break;
                default:
                    Logger.d(TAG, "resumePlay(): Do nothing as invalid state = " + playerState.getState());
                    break;
            }
        }else{
            Logger.d(TAG, "resumePlay(): No media data or no media player.");
        }
    }

    private void resumeMedia() {
        if((playerState!=null) && (mediaPlayer !=null)){
            try {
                Logger.d(TAG, "resumeMedia(): Current state = " + playerState.getState());
                mediaPlayer.start();
                notifyStarted();
            }catch (Exception e){
                Logger.d(TAG, "resumeMedia(): Exception " + e.toString());
            }
        }else{
            Logger.d(TAG, "resumeMedia(): No media data or no media player.");
        }
    }

    @Override
    public void pausePlay() {
        if((playerState!=null) && (mediaPlayer !=null)){
            if(playerState.getState() == PlaybackState.PAUSED){
                Logger.d(TAG, "pausePlay(): No action, mCurrentState = " + "PAUSED");
            }else if(playerState.getState() == PlaybackState.STARTED){
                try{
                    Logger.d(TAG, "pausePlay(): Current state = " + playerState.getState());
                    mediaPlayer.pause();
                    notifyPaused();
                }catch (Exception e){
                    Logger.d(TAG, "pausePlay(): Exception " + e.toString());
                }
            }else{
                // Before playback has started there is nothing to pause, so autoplay is cleared;
                // onPrepared then leaves the player prepared but not playing.
                playerState.setAutoPlay(false);
                Logger.d(TAG, "pausePlay(): Haven't started, stop autoplay");
            }
        }else{
            Logger.d(TAG, "pausePlay(): No media data or no media player.");
        }
    }

    public void seekTo(int position) {
        if((playerState!=null) && (mediaPlayer !=null)){
            Logger.d(TAG, "seekTo(): Current state = " + playerState.getState());
            try{
                // The position is stored before the player seeks, so even if the player rejects
                // the seek, onPrepared seeks to this position after the next prepare.
                playerState.setPosition(position);
                mediaPlayer.seekTo(position);
            }catch (Exception e){
                Logger.d(TAG, "seekTo(): Exception " + e.toString());
            }
        }else{
            Logger.d(TAG, "seekTo(): No media data or no player.");
        }
    }

    @Override
    public void setAutoPlay(boolean enable) {
        if(playerState!=null){
            playerState.setAutoPlay(enable);
        }
    }

    @Override
    public boolean isPlaying() {
        // False before init() and after release(), because the player is null then.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isComplete() {
        // END counts as complete, so a released player reports true.
        return playerState != null && (playerState.getState() == PlaybackState.PLAYBACKCOMPLETED || playerState.getState() == PlaybackState.END);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // The stored duration only changes at rendering start in this code; until then this
        // returns whatever PlaybackInfo holds.
        return playerState == null ? 0 : playerState.getDuration();
    }

    // setvolume 0 - 100
    @Override
    public void setVolume(int volume) {
        if(mediaPlayer == null){
            return;
        }
        Logger.d(TAG, "setVolume(): Current volume = " + volume);
        // Clamped to 0..100 and scaled to the 0.0..1.0 gain MediaPlayer takes: -5 gives 0.0, 40
        // gives 0.4, 150 gives 1.0. Both channels get the same gain.
        volume = volume < 0 ? 0 : volume;
        volume = Math.min(volume, 100);
        float v = volume * 0.01f;
        mediaPlayer.setVolume(v,v );
    }

    @Override
    public void setVideoSizeListener(PlayerController.VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setStateListener(PlayerController.StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void setProgressListener(PlayerController.ProgressListener listener) {
        progressListener = listener;
    }


    /**
     * Starts an asynchronous prepare only from STOPPED or INITIALIZED; from any other state it
     * does nothing. The result arrives in onPrepared or onError.
     */
    private void initialize() {
        try {
            if(playerState == null){
                return;
            }
            if (playerState.getState() == PlaybackState.STOPPED || playerState.getState() == PlaybackState.INITIALIZED) {
                Logger.d(TAG, "Initializing(): ");
                // The state becomes PREPARING before prepareAsync; if the call throws, the catch
                // below turns it into ERROR.
                notifyPreparing();
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            notifyError("prepare_failed", e);
            Logger.d(TAG, "Initializing(): Exception " + e.toString());
        }
    }

    private void setDataSourceInternal(String mediaUrl, int startPositionMs) {
        // The URL is normalized before the empty check and the compare with the stored URL, so the
        // stored URL is always the normalized form.
        mediaUrl = UrlUtils.normalizeUrl(mediaUrl);
        Logger.d(TAG, "setDataSource(): " + startPositionMs + ", " + mediaUrl);
        if(!checkSource(mediaUrl)){
            return;
        }
        if((mediaPlayer !=null) && (playerState !=null)){
            // Repeating the current URL leaves the player untouched, unless it failed: then the
            // URL is set again, as on an idle player (onError leaves the player reset to idle).
            if(TextUtils.equals(playerState.getUrl(), mediaUrl) && playerState.getState() != PlaybackState.ERROR){
                Logger.d(TAG, "setDataSource(): This url has been already prepared");
                return;
            }
            // A data source can only be set on an idle or failed player; the URL and start
            // position are stored before the call, and the state becomes INITIALIZED only if
            // setDataSource succeeds.
            if(playerState.getState() == PlaybackState.IDLE || playerState.getState() == PlaybackState.ERROR){
                try {
                    Logger.d(TAG, "setDataSource(): Current state = " + playerState.getState());
                    playerState.setUrl(mediaUrl);
                    playerState.setPosition(startPositionMs);
                    mediaPlayer.setDataSource(mediaUrl);
                    playerState.setState(PlaybackState.INITIALIZED);
                }catch (Exception e){
                    notifyError("prepare_failed", e);
                    Logger.d(TAG, "setDataSource(): Exception " + e.toString());
                }
            }else {
                Logger.d(TAG, "setDataSource(): CurrentState not IDLE");
            }
        }else {
            Logger.d(TAG, "setDataSource(): No player.");
        }
    }

    /**
     * An empty URL reports file_path_null, which also sets ERROR, and rejects the source. Any
     * non-empty URL is accepted whatever its scheme.
     */
    private boolean checkSource(String mediaUrl) {
        if(TextUtils.isEmpty(mediaUrl)){
            notifyError("file_path_null", null);
            return false;
        }else if(isNetworkUrl(mediaUrl)){
            return true;
        }else if(isFileUrl(mediaUrl)){
            return true;
        }
        return true;
    }

    private boolean isNetworkUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith("rtmp://");
    }

    private boolean isFileUrl(String path){
        return path.startsWith("file://");
    }

    // Reports the playback position and schedules the next tick in 500 ms
    private void handleProgressTick() {
        if((playerState == null)){
            return;
        }
        // After completion or release the reported position is the duration, so listeners see the
        // bar at its end even when the player's position stops short of it.
        if(playerState.getState() == PlaybackState.PLAYBACKCOMPLETED || playerState.getState() == PlaybackState.END){
            playerState.setPosition(playerState.getDuration());
            notifyProgress(playerState.getPosition());
        }else{
            // Under the lock that release() takes, so the player read here is not released.
            synchronized (this){
                // In any other state, such as PREPARING, no progress is sent, but the next tick is
                // still scheduled.
                if(mediaPlayer!= null && (playerState.getState() == PlaybackState.STARTED || playerState.getState() == PlaybackState.PAUSED || playerState.getState() == PlaybackState.STOPPED)){
                    playerState.setPosition(mediaPlayer.getCurrentPosition());
                    notifyProgress(playerState.getPosition());
                }
            }
        }
        // Ticks repeat every 500 ms (0, 500, 1000, ...) until cancelMessage, from stop, error or
        // release, removes the next one or the thread has quit.
        sendMessage(MSG_PROGRESS_TICK, null, 500L);
    }



    private void cancelMessage(int msgType) {
        if(playerHandler!= null && (playerThread != null && playerThread.isAlive())){
            playerHandler.removeMessages(msgType);
        }
    }

    private void notifyError(String msg, Throwable throwable) {
        // Like the other notify methods, nothing happens before init() has created mainHandler.
        // The state is set at once on the calling thread, and the listener field is read only when
        // the posted runnable runs.
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.ERROR);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onError(msg, throwable);
                    }
                }
            });
            Logger.d(TAG, "notifyError: " + msg);
        }
    }

    private void notifyPreparing(){
        if(playerState != null && mainHandler!=null){
            // PREPARING is only set here, just before prepareAsync.
            playerState.setState(PlaybackState.PREPARING);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onPreparing();
                    }
                }
            });

        }
    }

    private void notifyPrepared(){
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.PREPARED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onPrepared();
                    }
                }
            });
        }
    }

    private void notifyStarted(){
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.STARTED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onStarted();
                    }
                }
            });
        }
    }

    private void notifyCompleted(){
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.PLAYBACKCOMPLETED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onCompleted();
                    }
                }
            });
        }
    }

    private void notifyStopped(){
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.STOPPED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onStopped();
                    }
                }
            });
        }
    }

    private void notifyPaused(){
        if(playerState != null && mainHandler!=null){
            playerState.setState(PlaybackState.PAUSED);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(stateListener != null){
                        stateListener.onPaused();
                    }
                }
            });
        }
    }

    /**
     * Position is captured when the post is made, so a later tick cannot change the value this
     * runnable reports.
     */
    private void notifyProgress(final int position) {
        if(mainHandler == null){
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressListener != null){
                    progressListener.onProgressUpdate(position);
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyCompleted();
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        // A zero dimension is treated as unplayable video: the player is reset to idle and ERROR
        // is reported, so a later prepare can set a data source again.
        if (width == 0 || height == 0) {
            if(mediaPlayer!= null){
                mediaPlayer.reset();
            }
            notifyError("invalid_video_size", null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(videoSizeListener!=null){
                        // The same width and height are passed for both pairs of arguments.
                        videoSizeListener.onVideoSizeChanged(width, height, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        if(mediaPlayer == null){
            return;
        }
        // Buffering percent is forwarded only while playing, so updates that arrive during prepare
        // or pause are dropped.
        if(playerState!=null && mainHandler!=null && playerState.getState() == PlaybackState.STARTED){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(progressListener!=null){
                        progressListener.onBufferingUpdate(percent);
                    }
                }
            });
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // ERROR is set first, then the player is reset to idle; these two together let
        // setDataSourceInternal accept the same URL again.
        notifyError("error_unknown", null);
        Logger.d(TAG, "onError(): Exception what = " + what + " extra = " + extra);
        if(mp!=null){
            mp.reset();
        }
        cancelMessage(MSG_PROGRESS_TICK);
        // Handled here, so MediaPlayer does not also report completion after the error.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if(mp == null || playerState== null){
            return false;
        }
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                // The larger of the stored and reported duration is kept: stored 0 with reported
                // 30000 gives 30000, and a reported -1 (unknown) leaves the stored value.
                playerState.setDuration(Math.max(playerState.getDuration(), mp.getDuration()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressListener!=null){
                            // Reads the duration when the runnable runs on the main thread, not
                            // when it was posted.
                            progressListener.onRenderingStart(playerState.getDuration());
                        }
                    }
                });
                // Rendering start is the only place the tick loop begins; a delay of 0 makes the
                // first progress report immediate.
                sendMessage(MSG_PROGRESS_TICK, null, 0L);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            Logger.d(TAG, "onPrepared");
            // PREPARED is set before the seek and start, so the STARTED set by resumeMedia comes
            // after it.
            notifyPrepared();

            // A non-zero start position from prepare(url, ms) or seekTo is applied here, once the
            // player can seek.
            if(playerState.getPosition()!=0){
                mediaPlayer.seekTo(playerState.getPosition());
            }

            // Without autoplay the player stays PREPARED; resumePlay() later comes back here
            // through its PREPARED case.
            if(playerState.isAutoPlay()){
                resumeMedia();
            }
        }catch (Exception e){
            notifyError("start_media_error", e);
            Logger.d(TAG, "onPrepared(): Exception " + e.toString());
        }
    }
}
