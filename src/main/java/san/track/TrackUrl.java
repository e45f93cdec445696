package san.track;

/**
 * A track URL kept in the ad database to be sent again, with its row id.
 */
public class TrackUrl {
    private final int id;
    private final String url;

    public TrackUrl(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
