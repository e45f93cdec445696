/*
 * Sends click and impression tracking through TrackingUrlReporter and updates local counters. A
 * click goes through reportClick to handleClick with the ad's click trackers; an impression goes
 * through reportImpression to handleImpression with the show URLs, and isVideo is false on that
 * path. The single-argument overloads use "ad" as the ad position. Stored ad status and show
 * counts are written on a TaskHelper task, and only when StatsConfig enables stats.
 */
package san.bg;

import android.text.TextUtils;

import com.brivatix.ads.Task;
import com.brivatix.ads.TaskHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import san.ab.ThreadUtils;

/**
 * Reports ad clicks and impressions. Tracking URLs whose reporting fails are stored through
 * MadsDatabase so they can be sent again.
 */
public class ImpressionReporter {
    public static void reportClick(final san.ad.AdData ad) {
        reportClick(ad, "ad");
    }

    /**
     * Click count is raised only for positions AdPosUtils counts, but the debug line after it is
     * logged for every click.
     */
    public static void handleClick(final san.ad.AdData ad, List<String> trackingUrls, String adPos) {
        san.tracking.TrackingUrlReporter.getInstance().reportClick(trackingUrls, ad, isFailed -> reportClickFailure(ad, isFailed));

        if (san.bv.StatsConfig.isStatsEnabled()) {
            TaskHelper.getInstance().run(new Task() {
                @Override
                public void execute() throws Exception {
                    san.db.MadsDatabase.getInstance().updateAdStatus(ad);
                }
            });
        }

        // 增加点击次数
        if (san.ab.AdPosUtils.isCountable(adPos)) {
            san.ak.AdCountStats.increaseClickCount(ad, ad.getRemainedDelayTime(), adPos);
        }

        san.log.Logger.d("AD.ImpressionUtils", "increase click count ");
    }

    /**
     * A show record needs show reporting enabled, while tracking, the daily count and the stored
     * show count also run for video impressions when show reporting is off.
     */
    private static void handleImpression(final san.ad.AdData ad, boolean isVideo,
                                         List<String> trackingUrls, final String adPos) {
        ad.setColdStart();
        // 记录每次展示
        if (ad.isShowReportEnabled()) {
            // 添加展示信息
            san.ak.AdCountStats.addShowRecord(ad, adPos);
        }

        if (ad.isShowReportEnabled() || isVideo) {
            updateDailyCount(ad);
            san.tracking.TrackingUrlReporter.getInstance().reportShow(trackingUrls, ad, new san.tracking.TrackingUrlReporter.ReportCallback() {
                @Override
                public void onComplete(boolean hasReportFailure) {
                    san.log.Logger.d("AD.ImpressionUtils",
                            "reportShow isMainThread : " + ThreadUtils.isMainThread() + "   hasReportFailure : " + hasReportFailure);
                    // On failure the ad's own show URLs are stored, not the trackingUrls argument;
                    // both are the same list when called through reportImpression.
                    if (hasReportFailure) {
                        san.log.Logger.d("AD.ImpressionUtils",
                                "ReportFailure: insertShowTrackUrls:"+ ad.getLoaderClassName() + "|" + ad.hasDelayTimeRestrictions());
                        //存在ReportFailure再入库
                        san.db.MadsDatabase.getInstance().insertTrackUrls(ad, ad.getShowTrackUrls());
                    }
                }
            });

            if (san.bv.StatsConfig.isStatsEnabled()) {
                TaskHelper.getInstance().run(new Task() {
                    @Override
                    public void execute() throws Exception {
                        san.db.MadsDatabase.getInstance().updateShowCount(ad);
                    }
                });
            }

            san.log.Logger.d("AD.ImpressionUtils",
                    "increase show count " + ad.getLoaderClassName() + ", " + ad.hasDelayTimeRestrictions());
        }
    }

    public static void reportClick(final san.ad.AdData ad, String adPos) {
        handleClick(ad, ad.getClickTrackers(), adPos);
    }

    public static void reportImpression(final san.ad.AdData ad) {
        reportImpression(ad, "ad");
    }

    public static void reportImpression(final san.ad.AdData ad, String adPos) {
        handleImpression(ad, false, ad.getShowTrackUrls(), adPos);
    }

    /**
     * Stores the ad's click trackers for resending only when the reporter says a URL failed.
     */
    private static void reportClickFailure(final san.ad.AdData ad, boolean isFailed) {
        san.log.Logger.d("AD.ImpressionUtils",
                "reportClick isMainThread : " + ThreadUtils.isMainThread() + "   hasReportFailure : " + isFailed);
        if (isFailed) {
            //存在ReportFailure再入库
            san.log.Logger.d("AD.ImpressionUtils",
                    "ReportFailure: insertClickTrackUrls:"+ ad.getLoaderClassName() + "|" + ad.hasDelayTimeRestrictions());
            san.db.MadsDatabase.getInstance().insertTrackUrls(ad, ad.getClickTrackers());
        }
    }

    /**
     * dailyShow holds "day_count", where day is whole days since the epoch in UTC. With currentDay
     * 19800, "19800_4" becomes "19800_5" and "19799_4" becomes "19800_1". An empty value, one
     * without exactly two parts, or one that fails to parse is left unchanged, so this never
     * starts a count from nothing.
     */
    public static void updateDailyCount(san.ad.AdData ad) {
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
