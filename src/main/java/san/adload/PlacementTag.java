package san.adload;

/**
 * Tags a placement carries in an advance or cache request: which counts it asks for.
 */
public enum PlacementTag {
    OFFLINE("offline"),
    CACHE("cache");

    private final String value;

    PlacementTag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
