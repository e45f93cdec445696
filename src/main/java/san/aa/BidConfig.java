package san.aa;

/**
 * A header-bidding result for one placement: whether the bid succeeded and its price. The
 * registry hands a list of them to the loaders, which match them to items by placement id.
 */
public class BidConfig {

    private final String placementId;
    private final boolean succeed;
    private final double price;

    public BidConfig(String placementId, boolean succeed, double price) {
        this.placementId = placementId;
        this.succeed = succeed;
        this.price = price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public double getPrice() {
        return price;
    }
}
