package san.bidding;

import com.brivatix.ads.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a header-bidding request is made for: the placement, and the network, spot and format of
 * the item that bids.
 */
public class BidParams {

    final String placement;
    final String networkId;
    final String spotId;
    final AdFormat adFormat;

    BidParams(String placement, String networkId, String spotId, AdFormat adFormat) {
        this.placement = placement;
        this.networkId = networkId;
        this.spotId = spotId;
        this.adFormat = adFormat;
    }

    /** The params as the bid request carries them; null when they cannot be written. */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("placement", placement).put("network", networkId).put("spot_id", spotId)
                    .put("format", adFormat == null ? null : adFormat.getName());
        } catch (JSONException e) {
            return null;
        }
    }
}
