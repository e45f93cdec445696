// Stand-in for the launch SDK's event types (outside code, not served).
package enhance.event;

public enum EventType {
    ACTIVITY_RESUMED,
    ACTIVITY_STOPPED
}
