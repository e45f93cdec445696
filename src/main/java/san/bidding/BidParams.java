package san.bidding;

import com.brivatix.ads.AdFormat;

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
}
