/*
 * Creates BidParams from outside the package, whose constructor is package-private.
 */
package san.bidding;

import com.brivatix.ads.AdFormat;

public class BidParamsFactory {

    public static BidParams create(String placement, String networkId, String spotId, AdFormat adFormat) {
        return new BidParams(placement, networkId, spotId, adFormat);
    }
}
