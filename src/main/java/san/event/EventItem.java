/*
 * Layered event with no behavior beyond LayeredEvent.
 */
package san.event;

public class EventItem extends LayeredEvent {

    public EventItem(EventRecord record) {
        super(record);
    }
}
