/*
 * Time helpers for comparing timestamps by calendar day, a clock built from a wall-clock and
 * elapsed-time baseline, bucket labels for durations in seconds, formatting, and limit checks
 * where -1 means no limit. currentElapsedTime relies on recordBase having been called first. Until
 * then both bases are zero and it returns milliseconds since boot.
 */
package san.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    static long wallBase;
    static long elapsedBase;

    public static void recordBase() {
        // Capturing both clocks together lets currentElapsedTime advance by monotonic elapsed
        // time, so later changes to the device clock do not shift it.
        wallBase = System.currentTimeMillis();
        elapsedBase = SystemClock.elapsedRealtime();
    }

    /**
     * 判断两个时间是不是同一天
     *
     * @param first
     * @param another
     * @return true if same day,else false
     */
    public static boolean isSameDay(long first, long another) {
        boolean isSameDay = false;
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            // Each timestamp is formatted and parsed back at second precision in the default time
            // zone before the calendar fields are compared. Any failure yields false.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
            String dateA = dateFormat.format(first);
            String dateB = dateFormat2.format(another);
            Date dateOne;
            Date dateTwo;
            dateOne = dateFormat.parse(dateA);
            dateTwo = dateFormat2.parse(dateB);
            if (dateOne != null && dateTwo != null) {
                cal1.setTime(dateOne);
                cal2.setTime(dateTwo);
                isSameDay = isSameDay(cal1, cal2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSameDay;
    }

    private static String formatUnit(float value) {
        String unitLabel = "s";
        long divider = 1;

        // Thresholds are checked in rising order so the largest fitting unit wins: 90 gives "1.5m"
        // and 7200 gives "2h".
        if (value >= 60) {
            divider = 60;
            unitLabel = "m";
        }

        if (value >= 3600) {
            divider = 3600;
            unitLabel = "h";
        }

        if (value >= 3600 * 24) {
            divider = 3600 * 24;
            unitLabel = "d";
        }

        String formattedValue = StringUtils.formatNumber("#.#", value / divider);
        return formattedValue + unitLabel;
    }

    public static String describeRange(float time, float[] range) {
        for (int i = 0; i < range.length; i++) {
            // An exact hit on the first bound, or on a bound exactly one above the previous one,
            // is labelled as that single value. With range {1, 5, 10}: 1 gives "1s", 3 gives
            // ">=1s, <5s", 5 gives ">=5s, <10s" and 12 gives ">=10s".
            if (Float.compare(time, range[i]) == 0 && (i == 0 || range[i] - range[i - 1] == 1)) {
                return formatUnit(range[i]);
            }

            if (time >= range[i]) {
                continue;
            }

            if (i == 0) {
                return "<" + formatUnit(range[i]);
            } else {
                return ">=" + formatUnit(range[i - 1]) + ", <" + formatUnit(range[i]);
            }
        }

        return ">=" + formatUnit(range[range.length - 1]);
    }

    public static String formatTime(long time, String format) {
        // A zero or negative time means the current moment.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        Date d1 = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(d1);
    }

    /**
     * whether it is before the limit time
     *
     * @param limitTime
     * @param comparingTime
     * @return
     */
    public static boolean isBeforeLimit(long limitTime, long comparingTime) {
        // A limit of -1 means unlimited, which makes this false.
        return limitTime != -1 && comparingTime < limitTime;
    }

    public static long currentElapsedTime() {
        return wallBase + (SystemClock.elapsedRealtime() - elapsedBase);
    }

    /**
     * whether it is after the limit time
     *
     * @param limitTime
     * @param comparingTime
     * @return
     */
    public static boolean isAfterLimit(long limitTime, long comparingTime) {
        return limitTime != -1 && comparingTime > limitTime;
    }

    /**
     * if two date is the same day
     *
     * @return true / false
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * 两个时间差间隔的天数
     *
     * @param t1
     * @param t2
     * @return
     */
    public static long daysBetween(long t1, long t2) {
        // Each timestamp is divided down to whole days since the epoch before subtracting, so two
        // times one minute apart on either side of a UTC midnight give 1.
        return t1 / (24 * 60 * 60 * 1000) - t2 / (24 * 60 * 60 * 1000);
    }
}
