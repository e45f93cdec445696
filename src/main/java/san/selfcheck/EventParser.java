package san.selfcheck;

import san.event.BaseEvent;
import san.event.LocalLog;
import san.event.RequestHandleEvent;
import san.event.RequestHandleExEvent;
import san.event.RequestHandleSEvent;
import san.event.StartLoadEvent;

public class EventParser {

    public static BaseEvent parse(LocalLog locallog) {
        BaseEvent event = null;
        switch (locallog.getEventName()) {
            case "AD_StartLoad":
                event = new StartLoadEvent(locallog);
                break;
            case "AD_RequestHandle_S":
                event = new RequestHandleSEvent(locallog);
                break;
            case "AD_RequestHandle":
                event = new RequestHandleEvent(locallog);
                break;
            case "AD_RequestHandleEX" :
                event = new RequestHandleExEvent(locallog);
                break;
        }
        return event;
    }

}
