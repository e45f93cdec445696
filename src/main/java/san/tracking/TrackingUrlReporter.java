package san.tracking;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.ArrayList;
import java.util.List;

import san.ad.AdData;
import san.config.SdkConfig;
import san.download.MaterialType;
import san.log.Logger;
import san.net.HttpResponse;
import san.util.HttpClient;

/**
 * Sends an ad's tracking URLs: one GET each on the SDK's HttpClient, off the main thread, with the
 * track timeouts of mads_config. A URL fails when it can't be reached or answers 400 or more; the
 * click and show reports tell their callback whether one failed, so the caller can keep them.
 */
public class TrackingUrlReporter {

    private static final String TAG = "AD.TrackUrl";
    private static final TrackingUrlReporter instance = new TrackingUrlReporter();

    public interface ReportCallback {
        /**
         * Runs once every URL of the report was sent, on a worker thread.
         */
        void onComplete(boolean hasReportFailure);
    }

    public static TrackingUrlReporter getInstance() {
        return instance;
    }

    public void reportClick(List<String> urls, AdData ad, ReportCallback callback) {
        send(urls, "click " + ad.getPlacementId(), callback);
    }

    public void reportShow(List<String> urls, AdData ad, ReportCallback callback) {
        send(urls, "show " + ad.getPlacementId(), callback);
    }

    public static void report(List<String> urls, MaterialType type, String placementId) {
        send(urls, type + " " + placementId, null);
    }

    /**
     * progress is the play's point in percent: 0 at its start, 100 when complete.
     */
    public static void reportWithProgress(List<String> urls, int progress, String placementId) {
        send(urls, "progress " + progress + " " + placementId, null);
    }

    /**
     * Each URL has the macro replaced by the value first.
     */
    public static void reportWithMacro(List<String> urls, MaterialType type, String placementId, String macro, String value) {
        List<String> filled = new ArrayList<>();
        for (int i = 0; urls != null && i < urls.size(); i++) {
            filled.add(urls.get(i).replace(macro, value));
        }
        report(filled, type, placementId);
    }

    /**
     * With no URL there is nothing to send, and nothing fails.
     */
    private static void send(final List<String> urls, final String what, final ReportCallback callback) {
        if (urls == null || urls.isEmpty()) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        TaskHelper.getInstance().run(new Task() {
            @Override
            public void execute() {
                boolean failed = false;
                for (String url : urls) {
                    try {
                        HttpResponse response = HttpClient.get("track", url,
                                SdkConfig.getTrackConnectTimeout(), SdkConfig.getTrackReadTimeout());
                        failed |= response.getStatusCode() >= 400;
                    } catch (Exception e) {
                        failed = true;
                        Logger.d(TAG, what + " failed: " + url + " " + e);
                    }
                }
                Logger.d(TAG, what + ": " + urls.size() + " urls, failure " + failed);
                if (callback != null) {
                    callback.onComplete(failed);
                }
            }
        });
    }
}
