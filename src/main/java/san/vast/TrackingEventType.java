package san.vast;

/**
 * The VAST tracking events a video ad names, by their event names.
 */
public enum TrackingEventType {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    MUTE("mute"),
    UNMUTE("unmute"),
    SKIP("skip");

    private final String name;

    TrackingEventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
