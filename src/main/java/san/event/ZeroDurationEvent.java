/*
 * Layered event with duration reset to 0 after fromJson sets it.
 */
package san.event;

public class ZeroDurationEvent extends LayeredEvent {

    public ZeroDurationEvent(EventRecord record) {
        super(record);

        duration = 0;
    }
}
