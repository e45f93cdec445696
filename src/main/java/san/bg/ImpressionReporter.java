package san.bg;

import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import san.ab.ThreadUtils;

/**
 * Reports ad clicks and impressions. Tracking URLs whose reporting fails are stored through
 * DataCenterExecutor so they can be sent again.
 */
public class ImpressionReporter {
    /**
     * Uses the default position "ad".
     */
    public static void reportClick(final san.ca.AdData ad) {
        reportClick(ad, "ad");
    }

    /**
     * Tracking URL failures are stored through the callback. Stats are recorded on a TaskHelper
     * task, not on the caller's thread.
     */
    public static void handleClick(final san.ca.AdData ad, List<String> trackingUrls, String adPos) {
        san.ak.TrackUrlReporter.getInstance().reportClick(trackingUrls, ad, isFailed -> reportClickFailure(ad, isFailed));

        if (ad.isStatsEnabled()) {
            TaskHelper.getInstance().run(new Task() {
                @Override
                public void execute() throws Exception {
                    san.bo.AdStatsRecorder.getInstance().recordClick(ad);
                }
            });
        }

        // 增加点击次数
        if (san.ab.AdPosUtils.isCountable(adPos)) {
            // Only positions that AdPosUtils counts increase the click count.
            san.ak.AdCountStats.increaseClickCount(ad, ad.getRemainedDelayTime(), adPos);
        }

        san.am.Logger.d("AD.ImpressionUtils", "increase click count ");
    }

    private static void handleImpression(final san.ca.AdData ad, boolean isVideo,
                                         List<String> trackingUrls, final String adPos) {
        // Runs on every impression, even when no show report is sent.
        ad.setColdStart();
        // 记录每次展示
        if (ad.isShowReportEnabled()) {
            // 添加展示信息
            san.ak.AdCountStats.addShowRecord(ad, adPos);
        }

        // Video impressions update the daily count and report show URLs even when show reporting
        // is disabled. They still get no show record.
        if (ad.isShowReportEnabled() || isVideo) {
            updateDailyCount(ad);
            san.ak.TrackUrlReporter.getInstance().reportShow(trackingUrls, ad, new san.ak.TrackUrlReporter.ReportCallback() {
                @Override
                public void onComplete(boolean hasReportFailure) {
                    san.am.Logger.d("AD.ImpressionUtils",
                            "reportShow isMainThread : " + ThreadUtils.isMainThread() + "   hasReportFailure : " + hasReportFailure);
                    // Tracking URLs are stored only when at least one report failed.
                    if (hasReportFailure) {
                        san.am.Logger.d("AD.ImpressionUtils",
                                "ReportFailure: insertShowTrackUrls:"+ ad.getLoaderClassName() + "|" + ad.hasDelayTimeRestrictions());
                        //存在ReportFailure再入库
                        san.bo.DataCenterExecutor.getInstance().insertShowTrackUrls(ad);
                    }
                }
            });

            if (ad.isStatsEnabled()) {
                TaskHelper.getInstance().run(new Task() {
                    @Override
                    public void execute() throws Exception {
                        san.bo.AdStatsRecorder.getInstance().recordShow(ad);
                    }
                });
            }

            san.am.Logger.d("AD.ImpressionUtils",
                    "increase show count " + ad.getLoaderClassName() + ", " + ad.hasDelayTimeRestrictions());
        }
    }

    public static void reportClick(final san.ca.AdData ad, String adPos) {
        handleClick(ad, ad.getClickTrackUrls(), adPos);
    }

    public static void reportImpression(final san.ca.AdData ad) {
        reportImpression(ad, "ad");
    }

    public static void reportImpression(final san.ca.AdData ad, String adPos) {
        handleImpression(ad, false, ad.getShowTrackUrls(), adPos);
    }

    /**
     * Called from TrackUrlReporter's completion callback. It only logs when nothing failed.
     */
    private static void reportClickFailure(final san.ca.AdData ad, boolean isFailed) {
        san.am.Logger.d("AD.ImpressionUtils",
                "reportClick isMainThread : " + ThreadUtils.isMainThread() + "   hasReportFailure : " + isFailed);
        if (isFailed) {
            //存在ReportFailure再入库
            san.am.Logger.d("AD.ImpressionUtils",
                    "ReportFailure: insertClickTrackUrls:"+ ad.getLoaderClassName() + "|" + ad.hasDelayTimeRestrictions());
            san.bo.DataCenterExecutor.getInstance().insertClickTrackUrls(ad);
        }
    }

    /**
     * dailyShow has the form "day_count", where day is whole days since the epoch in UTC. With
     * "19000_4" on day 19000 it becomes "19000_5". On any later day it becomes "<today>_1". An
     * empty value, a value without exactly two parts, or non-numeric parts is left unchanged.
     */
    public static void updateDailyCount(san.ca.AdData ad) {
        long currentDay = System.currentTimeMillis() / (TimeUnit.DAYS.toMillis(1));
        String dailyShow = ad.getDailyShow();
        if (!TextUtils.isEmpty(dailyShow)) {
            String[] dailyArr = dailyShow.split("_");
            if (dailyArr.length == 2) {
                try {
                    long day = Long.parseLong(dailyArr[0]);
                    int count = Integer.parseInt(dailyArr[1]);
                    if (currentDay == day) {
                        ad.setDailyShow(currentDay + "_" + (count + 1));
                    } else {
                        ad.setDailyShow(currentDay + "_" + 1);
                    }
                } catch (NumberFormatException e) {
                    //no op
                }
            }
        }
    }
}
