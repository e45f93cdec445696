package san.ad;

import org.json.JSONObject;

/**
 * One first-party ad as the ad server returns it. The fields are read from the ad's JSON; a
 * missing field reads as empty, zero or false. The loader records in the same JSON whether the ad
 * came from the offline cache, the file cache or the database.
 */
public class AdData {

    private final JSONObject json;

    public AdData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getAdId() {
        return json.optString("ad_id");
    }

    public String getCid() {
        return json.optString("cid");
    }

    public String getCreativeId() {
        return json.optString("creative_id");
    }

    public String getPlacementId() {
        return json.optString("placement_id");
    }

    public String getRid() {
        return json.optString("rid");
    }

    public String getSid() {
        return json.optString("sid");
    }

    public String getSRid() {
        return json.optString("s_rid");
    }

    public int getDtp() {
        return json.optInt("dtp");
    }

    public int getDid() {
        return json.optInt("did");
    }

    public int getFormatId() {
        return json.optInt("formatid");
    }

    public int getJumpType() {
        return json.optInt("jump_type");
    }

    public String getAmpAppId() {
        return json.optString("amp_app_id");
    }

    public String getCpiParam() {
        return json.optString("cpiparam");
    }

    public String getSource() {
        return json.optString("source");
    }

    public String getAdSourceKey() {
        return json.optString("ad_source_key");
    }

    /**
     * -1 when the ad carries no bid.
     */
    public long getBid() {
        return json.optLong("bid", -1L);
    }

    public boolean isOffline() {
        return json.optBoolean("offline");
    }

    public boolean isCached() {
        return json.optBoolean("cached");
    }

    public boolean isFromDB() {
        return json.optBoolean("from_db");
    }
}
