/*
 * Turns a logged EventRecord into the Event subtype chosen by its event name, so the self-checker
 * can analyze each kind of record differently.
 */
package san.selfcheck;

import san.event.Event;
import san.event.EventDetail;
import san.event.EventItem;
import san.event.EventRecord;
import san.event.LayeredEvent;
import san.event.ZeroDurationEvent;

public class EventParser {

    public static Event parse(EventRecord record) {
        Event event = null;
        switch (record.getEventName()) {
            case "AD_StartLoad":
                event = new EventDetail(record);
                break;
            case "AD_RequestHandle_S":
                event = new ZeroDurationEvent(record);
                break;
            case "AD_RequestHandle":
                event = new LayeredEvent(record);
                break;
            case "AD_RequestHandleEX" :
                event = new EventItem(record);
                break;
        }
        // Stays null for any name the switch does not list, so callers must skip null results.
        return event;
    }

}
