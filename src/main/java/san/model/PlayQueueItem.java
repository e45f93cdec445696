package san.model;

/**
 * The play queue of a placement: the queue's JSON, and the ad (ad_id, cid) at its current index.
 */
public class PlayQueueItem {
    private final String placementId;
    private final String queueJson;
    private final String adId;
    private final String cid;
    private final int index;

    public PlayQueueItem(String placementId, String queueJson, String adId, String cid, int index) {
        this.placementId = placementId;
        this.queueJson = queueJson;
        this.adId = adId;
        this.cid = cid;
        this.index = index;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getQueueJson() {
        return queueJson;
    }

    public String getAdId() {
        return adId;
    }

    public String getCid() {
        return cid;
    }

    public int getIndex() {
        return index;
    }
}
