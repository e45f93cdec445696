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

import san.app.AppInfo;
import san.util.ContextHolder;
import san.core.SdkInfo;
import san.event.AdEvent;
import san.event.BaseEvent;
import san.event.EventReport;
import san.event.LocalLog;
import san.event.LocalLogStore;
import san.log.Logger;
import san.request.AdRequest;
import san.stats.Stats;

public class SelfChecker {

    // event names in the order used when start times are equal
    private static final String[] EVENT_NAMES = {"AD_StartLoad", "AD_RequestHandle_S", "AD_RequestHandle"};
    private static final List<String> EVENT_ORDER = Arrays.asList(EVENT_NAMES);

    public static void setEnabled(boolean z) {
        LocalLogStore.setEnabled(z);
    }

    private static List<BaseEvent> loadEvents() {
        // get the logged events of the checked types from the local log store
        List<LocalLog> locallogList = LocalLogStore.getInstance().query("1000", EVENT_NAMES);
        if (locallogList.size() == 0) return null;

        // analyze log by different event types
        List<BaseEvent> eventList = new ArrayList<>(locallogList.size());
        for (LocalLog locallog : locallogList) {
            BaseEvent event = EventParser.parse(locallog);
            if (event != null) eventList.add(event);
        }
        Collections.sort(eventList, (o1, o2) -> compareByTime(o1, o2));
        return eventList;
    }

    private static int compareByTime(BaseEvent o1, BaseEvent o2) {
        long cos = o1.eventTime - o2.eventTime;
        return cos == 0 ? 0 : (cos > 0 ? 1 : -1);
    }

    public static List<EventReport> buildReports(String pid) {
        if (TextUtils.isEmpty(pid)) pid = "";
        List<EventReport> reports = new ArrayList<>();
        // get events from the local log
        List<BaseEvent> events = loadEvents();
        if (events == null || events.isEmpty())
            return reports;

        // keep only ad events
        Iterator<BaseEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            BaseEvent eventBean = iterator.next();
            if (!(eventBean instanceof AdEvent)) {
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
        boolean isGroup = group || groupPid || groupPidType;

        Map<String, EventReport> eventReportMap = new HashMap<>();
        for (BaseEvent event : events) {
            String key = "";
            if (isGroup) {
                AdEvent adEvent = (AdEvent) event;
                if (groupPid) {
                    key = adEvent.pid;
                } else if (groupPidType) {
                    key = adEvent.pidType;
                } else {
                    key = adEvent.groupName;
                }
            }
            EventReport report = eventReportMap.get(key);
            if (report == null) {
                report = new EventReport(pid + "_" + key);
                eventReportMap.put(key, report);
            }
            report.addEvent((AdEvent) event);
        }

        // sort the reports
        reports.addAll(eventReportMap.values());
        Collections.sort(reports, (o1, o2) -> compareReports(o1, o2));
        if (eventReportMap.size() == 0) return new ArrayList<>();
        return reports;
    }

    private static int compareByStartTs(BaseEvent o1, BaseEvent o2) {
        long cos = ((AdEvent) o1).startTs - ((AdEvent) o2).startTs;
        if (cos == 0) {
            return compareEventNames(o1.eventName, o2.eventName);
        }
        return cos > 0 ? 1 : -1;
    }

    private static int compareReports(EventReport o1, EventReport o2) {
        long cos = o1.startTime - o2.startTime;
        return cos == 0 ? 0 : (cos > 0 ? 1 : -1);
    }

    private static int compareEventNames(String o1, String o2) {
        if (EVENT_ORDER.contains(o1)
                && EVENT_ORDER.contains(o2)) {
            return EVENT_ORDER.indexOf(o1) - EVENT_ORDER.indexOf(o2);
        }
        return 0;
    }


    public static void reportRequestHandle(AdRequest request) {
        if (request == null) return;
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            params.put("sdk_version", SdkInfo.getSdkVersion());
            params.put("is_from_gp", AppInfo.getFromGp());
            long curTime = System.currentTimeMillis();
            params.put("", String.valueOf(curTime));
            params.put("", "-1");
            params.put("duration", "0");
            params.put("pid", request.getPid());
            params.put("", request.getRequestId());
            params.put("", request.getTriggerType());
            params.put("load_strategy", request.getLoadStrategy().getName());
            params.put("", request.getLoadType().getName());
            params.put("load_mode", request.getLoadMode().getName());
            params.put("", String.valueOf(curTime - AppInfo.getInitTime()));
            params.put("", request.getPortal());
            params.put("ad_type", request.getAdType());
            params.put("sub_tab_name", request.getSubTabName());
        } catch (Exception e) {
            Logger.e("SANAutomator", "AD_RequestHandle_S error : " + e.getMessage());
        }
        Stats.onEvent(ContextHolder.getContext(), EVENT_NAMES[1], "test", params);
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
                deleteLogFile(context);

                List<EventReport> report1 = buildReports("");
                writeReports(context, "", report1);

                List<EventReport> report2 = buildReports("");
                writeReports(context, "", report2);

                List<EventReport> report3 = buildReports("");
                writeReports(context, "", report3);

                List<EventReport> report4 = buildReports("");
                writeReports(context, "", report4);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskHelper.getInstance().run(task);
        } else {
            task.run();
        }
    }


    private static void writeReports(Context context, String str, List<EventReport> reportList) {
        if (reportList == null) return;
        StringBuilder builder = new StringBuilder(reportList.isEmpty() ? 16 : reportList.size() * 256);
        builder.append(str);
        builder.append("\n[");
        for (EventReport report : reportList) {
            builder.append(report);
        }
        builder.append("]\n");
        appendToFile(context, builder.toString());
    }

    private static void appendToFile(Context context, String str) {
        try (FileOutputStream outputStream = context.openFileOutput("self_checker", Context.MODE_APPEND)) {
            outputStream.write(str.getBytes());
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
