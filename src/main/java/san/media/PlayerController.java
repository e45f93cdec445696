/*
 * Declares what a video player offers the views that drive it: lifecycle calls, queries of play
 * state and timing, and three listener slots. State changes, progress and video size come back
 * through those listeners. The interface itself enforces no call order.
 */
package san.media;

import android.view.TextureView;

/**
 * A video player as the video views drive it. Listener calls arrive on the main thread.
 */
public interface PlayerController {

    void init();

    /**
     * startPositionMs is the position to begin from, in the milliseconds that getCurrentPosition
     * and getDuration also use.
     */
    void prepare(String url, int startPositionMs);

    void release();

    void stopPlay();

    void setDisplay(TextureView view);

    void resumePlay();

    void pausePlay();

    void setAutoPlay(boolean enable);

    boolean isPlaying();

    boolean isComplete();

    int getCurrentPosition();

    int getDuration();

    void setVolume(int volume);

    void setVideoSizeListener(VideoSizeListener listener);

    void setStateListener(StateListener listener);

    void setProgressListener(ProgressListener listener);

    interface VideoSizeListener {
        /**
         * Reports the video's own width and height together with a separate display width and
         * height.
         */
        void onVideoSizeChanged(int width, int height, int displayWidth, int displayHeight);
    }

    interface StateListener {
        void onError(String error, Throwable throwable);

        void onPreparing();

        void onPrepared();

        void onStarted();

        void onCompleted();

        void onStopped();

        void onPaused();
    }

    interface ProgressListener {
        void onProgressUpdate(int position);

        void onBufferingUpdate(int percent);

        void onRenderingStart(int duration);
    }
}
