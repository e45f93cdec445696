package san.selfcheck;

import san.event.Event;
import san.event.EventDetail;
import san.event.EventItem;
import san.event.EventRecord;
import san.event.LayeredEvent;
import san.event.ZeroDurationEvent;

public class EventParser {

    public static Event parse(EventRecord locallog) {
        Event event = null;
        switch (locallog.getEventName()) {
            case "AD_StartLoad":
                event = new EventDetail(locallog);
                break;
            case "AD_RequestHandle_S":
                event = new ZeroDurationEvent(locallog);
                break;
            case "AD_RequestHandle":
                event = new LayeredEvent(locallog);
                break;
            case "AD_RequestHandleEX" :
                event = new EventItem(locallog);
                break;
        }
        return event;
    }

}
