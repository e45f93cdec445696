package san.adload;

/**
 * How an ad the app already holds was cached, as sent in "existed_ad".
 */
public enum PreCacheType {
    CPD(0),
    OFFLINE(1),
    BOTTOM(2),
    PRECACHE(3),
    NEW_CACHE(4);

    private final int value;

    PreCacheType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
