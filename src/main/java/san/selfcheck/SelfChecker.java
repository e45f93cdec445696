/*
 * Builds self-check reports from ad events held in a local log store and appends them to an
 * app-private file. Logged records are parsed into events, filtered to EventBase instances and
 * ordered by start time and name rank. They are then gathered into EventGroup reports sorted by
 * start time. dumpReports empties the file before its appends, and clear empties both the store
 * and the file. reportRequestHandle sends an AD_RequestHandle_S stats event for a loader request.
 */
package san.selfcheck;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import san.util.ContextHolder;
import san.core.SdkInfo;
import san.event.Event;
import san.event.EventBase;
import san.event.EventGroup;
import san.event.EventRecord;
import san.event.LocalLogStore;
import san.init.InitManager;
import san.log.Logger;
import san.loader.LoaderManager;
import san.stats.StatsManager;

public class SelfChecker {

    // event names in the order used when start times are equal
    private static final String[] EVENT_NAMES = {"AD_StartLoad", "AD_RequestHandle_S", "AD_RequestHandle"};
    private static final List<String> EVENT_ORDER = Arrays.asList(EVENT_NAMES);

    public static void setEnabled(boolean enabled) {
        LocalLogStore.setEnabled(enabled);
    }

    private static List<Event> loadEvents() {
        // get the logged events of the checked types from the local log store
        List<EventRecord> records = LocalLogStore.getInstance().query("1000", EVENT_NAMES);
        // Returns null rather than an empty list when nothing was logged, and buildReports handles
        // both cases.
        if (records.size() == 0) return null;

        // analyze log by different event types
        List<Event> eventList = new ArrayList<>(records.size());
        for (EventRecord record : records) {
            Event event = EventParser.parse(record);
            if (event != null) eventList.add(event);
        }
        // This is the first ordering, by time. Collections.sort is stable, so this order survives
        // among events that tie in the later start-time sort.
        Collections.sort(eventList, (o1, o2) -> compareByTime(o1, o2));
        return eventList;
    }

    private static int compareByTime(Event o1, Event o2) {
        // Maps the difference to its sign rather than casting it to int, which could drop high
        // bits. For example, times 5000 and 3000 give 1.
        long diff = o1.time - o2.time;
        return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
    }

    /**
     * Never returns null: an empty list comes back when nothing was logged or when no event is an
     * EventBase.
     */
    public static List<EventGroup> buildReports(String pid) {
        if (TextUtils.isEmpty(pid)) pid = "";
        List<EventGroup> reports = new ArrayList<>();
        // get events from the local log
        List<Event> events = loadEvents();
        if (events == null || events.isEmpty())
            return reports;

        // keep only ad events
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
            Event eventBean = iterator.next();
            // Must run before sorting, since compareByStartTs and the grouping loop cast every
            // event to EventBase.
            if (!(eventBean instanceof EventBase)) {
                iterator.remove();
            }
        }
        if (events.isEmpty())
            return reports;

        Collections.sort(events, (o1, o2) -> compareByStartTs(o1, o2));

        // choose the key the events are grouped by
        boolean group = "".equalsIgnoreCase(pid);
        boolean groupPid = "pid".equalsIgnoreCase(pid);
        boolean groupPidType = "".equalsIgnoreCase(pid);
        // The flags choose the key below: pageId when the argument is "pid" in any case, otherwise
        // pidType when groupPidType holds, otherwise sessionId. With no flag set, all events share
        // one key and one report.
        boolean isGroup = group || groupPid || groupPidType;

        Map<String, EventGroup> eventReportMap = new HashMap<>();
        for (Event event : events) {
            String key = "";
            if (isGroup) {
                EventBase adEvent = (EventBase) event;
                if (groupPid) {
                    key = adEvent.pageId;
                } else if (groupPidType) {
                    key = adEvent.pidType;
                } else {
                    key = adEvent.sessionId;
                }
            }
            // Keeps one EventGroup per key, created on first use and named pid, an underscore and
            // the key. Events join their group in the sorted order above.
            EventGroup report = eventReportMap.get(key);
            if (report == null) {
                report = new EventGroup(pid + "_" + key);
                eventReportMap.put(key, report);
            }
            report.add((EventBase) event);
        }

        // sort the reports
        reports.addAll(eventReportMap.values());
        // Orders reports by startTime, since HashMap iteration order is arbitrary.
        Collections.sort(reports, (o1, o2) -> compareReports(o1, o2));
        if (eventReportMap.size() == 0) return new ArrayList<>();
        return reports;
    }

    private static int compareByStartTs(Event o1, Event o2) {
        long diff = ((EventBase) o1).startTs - ((EventBase) o2).startTs;
        if (diff == 0) {
            return compareEventNames(o1.eventName, o2.eventName);
        }
        return diff > 0 ? 1 : -1;
    }

    private static int compareReports(EventGroup o1, EventGroup o2) {
        long diff = o1.startTime - o2.startTime;
        return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
    }

    /**
     * Returns the index difference, so AD_StartLoad (0) against AD_RequestHandle (2) gives -2. A
     * name outside EVENT_ORDER counts as equal to anything, so the stable sort keeps it in its
     * earlier place.
     */
    private static int compareEventNames(String o1, String o2) {
        if (EVENT_ORDER.contains(o1)
                && EVENT_ORDER.contains(o2)) {
            return EVENT_ORDER.indexOf(o1) - EVENT_ORDER.indexOf(o2);
        }
        return 0;
    }


    public static void reportRequestHandle(LoaderManager request) {
        if (request == null) return;
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            params.put("sdk_version", SdkInfo.getSdkVersion());
            params.put("is_from_gp", InitManager.getFromGpStatus());
            long curTime = System.currentTimeMillis();
            params.put("", String.valueOf(curTime));
            params.put("", "-1");
            params.put("duration", "0");
            params.put("pid", request.getPosId());
            params.put("", request.getRequestId());
            params.put("", request.getUuid());
            params.put("load_strategy", request.getSortMode().name());
            params.put("", request.getLoadTiming().getName());
            params.put("load_mode", request.getLoadMode().getName());
            params.put("", String.valueOf(curTime - InitManager.getInitStartTime()));
            params.put("", request.getStatsJson());
            params.put("ad_type", request.getFormatKey());
            params.put("sub_tab_name", request.getSubTabName());
        } catch (Exception e) {
            Logger.e("SANAutomator", "AD_RequestHandle_S error : " + e.getMessage());
        }
        StatsManager.onEvent(ContextHolder.getContext(), EVENT_NAMES[1], "test", params);
    }

    public static void clear(Context context) {
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                LocalLogStore.getInstance().clear();
                deleteLogFile(context);
            }
        });
    }

    public static void dumpReports(Context context) {
        Task task = new Task() {
            @Override
            public void execute() {
                // Deleting first matters because writeReports only appends; without it, reports
                // from earlier dumps would stay at the top of the file.
                deleteLogFile(context);

                List<EventGroup> report1 = buildReports("");
                writeReports(context, "", report1);

                List<EventGroup> report2 = buildReports("");
                writeReports(context, "", report2);

                List<EventGroup> report3 = buildReports("");
                writeReports(context, "", report3);

                List<EventGroup> report4 = buildReports("");
                writeReports(context, "", report4);
            }
        };
        // On the main thread the work is handed to the task helper; on any other thread it runs
        // directly on the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskHelper.getInstance().run(task);
        } else {
            task.run();
        }
    }


    private static void writeReports(Context context, String title, List<EventGroup> reportList) {
        // A null list writes nothing, while an empty list still writes the title and an empty
        // bracket pair.
        if (reportList == null) return;
        StringBuilder builder = new StringBuilder(reportList.isEmpty() ? 16 : reportList.size() * 256);
        builder.append(title);
        builder.append("\n[");
        for (EventGroup report : reportList) {
            builder.append(report);
        }
        builder.append("]\n");
        appendToFile(context, builder.toString());
    }

    private static void appendToFile(Context context, String text) {
        // MODE_APPEND adds to the app-private self_checker file, creating it if needed. The name
        // must match the one in deleteLogFile.
        try (FileOutputStream outputStream = context.openFileOutput("self_checker", Context.MODE_APPEND)) {
            outputStream.write(text.getBytes());
            outputStream.write("\r\n".getBytes());
        } catch (Exception e) {
        }
    }

    private static void deleteLogFile(Context context) {
        try {
            File file = new File(context.getFilesDir(), "self_checker");
            file.delete();
        } catch (Exception e) {
        }
    }
}
