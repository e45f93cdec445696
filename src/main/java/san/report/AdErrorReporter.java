/*
 * Sends an ad error report only if an upload rule allows it for the app's foreground or background
 * state. A worker task then looks up the stored record for the request's id and builds an event
 * from it. The task's callBack sends only when that event exists and ReportPolicy allows the id.
 * Sending goes either to BridgeReporter or to a local record step followed by upload.
 */
package san.report;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.CommonActivityLifecycle;
import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;
import com.brivatix.bridge.BridgeReporter;

import san.core.ContextHolder;
import san.core.ReportPolicy;
import san.data.RecordStore;
import san.data.ReportRequest;
import san.data.StoredRecord;
import san.event.ReportEvent;
import san.mode.BridgeMode;
import san.record.ReportRecorder;
import san.rule.UploadRule;
import san.upload.ReportUploader;

public class AdErrorReporter {

    /**
     * A null context or an empty id ends the call silently; in the local path, upload happens only
     * when ReportRecorder.record returns true.
     */
    private static void sendReport(Context context, String entry, String uniqueId) {
        if (context == null || TextUtils.isEmpty(uniqueId)) {
            return;
        }

        if (BridgeMode.isEnabled()) {
            BridgeReporter.report(uniqueId);
        } else {
            boolean reported = ReportRecorder.record(context, uniqueId, entry);
            if (reported) {
                ReportUploader.upload(context, uniqueId);
            }
        }
    }

    private static void fetchAndSend(ReportRequest data) {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        if (data == null) {
            return;
        }
        // The lookup runs in execute, and the send decision runs in callBack, which reads the
        // event field that execute sets.
        TaskHelper.getInstance().run(new Task() {

            ReportEvent event;

            @Override
            public void execute() {
                StoredRecord provider = RecordStore.getInstance(ContextHolder.getContext())
                        .query(data.uniqueId, null);
                // With no stored record, event stays null, so callBack sends nothing.
                if (provider == null) {
                    return;
                }

                try {
                    ReportEvent tmp = new ReportEvent();
                    tmp.setId(data.uniqueId);
                    tmp.setLabel(provider.label);
                    tmp.put("portal", provider.portal);
                    tmp.put("url", provider.url);
                    tmp.put("id", provider.id);
                    // The field is assigned only after every value is filled, so an exception part
                    // way leaves event null and suppresses the send.
                    event = tmp;
                } catch (Exception ignore) {
                }
            }

            @Override
            public void callBack(Exception e) {
                if (event != null) {
                    // The policy check uses the context captured when fetchAndSend ran, while
                    // sendReport reads the holder's current context.
                    if (!ReportPolicy.isAllowed(context, data.uniqueId)) {
                        return;
                    }

                    try {
                        sendReport(ContextHolder.getContext(), data.entry, data.uniqueId);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    public static void report(ReportRequest data) {
        // 后台传 2，前台传 1
        boolean canUpload;
        if (CommonActivityLifecycle.getInstance().isAppInBackground()) {
            canUpload = UploadRule.isAllowed(2);
        } else {
            canUpload = UploadRule.isAllowed(1);
        }

        // When the rule refuses, the request is dropped with no lookup and no task.
        if (canUpload) {
            fetchAndSend(data);
        }
    }
}
