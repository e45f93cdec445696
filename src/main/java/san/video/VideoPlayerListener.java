/*
 * Declares the low-level player callbacks for size changes, preparation, start, buffering,
 * progress, pause, resume, completion, info, errors and seeks, none of which carries an ad
 * response.
 */
package san.video;

public interface VideoPlayerListener {

    void onVideoSizeChanged (int width, int height);

    void onPrepared ();

    void onStarted ();

    void onBufferingUpdate (int percent);

    void onProgressUpdate (int position, int duration);

    void onPaused ();

    void onResumed ();

    void onCompleted ();

    void onInfo (int what, int extra);

    void onError (String error, Throwable e);

    void onSeekCompleted (int position);

    void onBufferingStart();

    void onBufferingEnd ();
}
