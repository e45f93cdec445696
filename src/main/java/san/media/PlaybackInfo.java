/*
 * Mutable record of one playback: its state, source URL, position, duration and auto-play flag.
 * Plain getters and setters read and write it, with no checks and no synchronization. reset puts
 * every field back to its idle value.
 */
package san.media;

/**
 * What a player is playing: state, source, position and duration in ms, and whether preparing
 * ends in playback.
 */
public class PlaybackInfo {
    /**
     * Null on a new instance until reset or setState runs, because no constructor sets it.
     */
    private PlaybackState state;
    private String url;
    private int position;
    private int duration;
    private boolean autoPlay;

    /**
     * Clears all five fields together, so an instance can be reused for a new source.
     */
    public void reset() {
        state = PlaybackState.IDLE;
        url = null;
        position = 0;
        duration = 0;
        autoPlay = false;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
