package san.media;

/**
 * The states of a media player, as android.media.MediaPlayer documents them.
 */
public enum PlaybackState {
    IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, ERROR, END
}
