package san.adload;

/**
 * Why an ad request is sent: a normal load, an advance (preload) or a cache refill.
 */
public enum LoadType {
    NORMAL(0),
    ADVANCE(1),
    CACHEAD(2);

    private final int value;

    LoadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
