package com.ralrilor.game.android.tools;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 震动工具类
 */
public class VibrateUtil {

    /**
     * Shared by every method and fetched once; the first context that yields a service fixes it.
     */
    private static Vibrator vibrator;

    private VibrateUtil() {
    }

    /**
     * 震动指定时长
     *
     * @param context
     * @param milliseconds 震动时长 单位毫秒
     */
    public static void vibrate(Context context, long milliseconds) {
        vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        if (!vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists only from API 26; older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds,
                    VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 按照指定的模式去震动
     *
     * @param context  context
     * @param pattern  指定模式
     * @param repeat   重复起始索引，-1 表示不重复
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        if (!vibrator.hasVibrator()) {
            return;
        }
        // Pattern durations alternate wait and vibrate; repeat is the index to loop back to.
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * 按照指定的模式震动一次
     *
     * @param context
     * @param pattern 指定模式
     */
    public static void vibrate(Context context, long[] pattern) {
        // Repeat index -1 plays the pattern a single time.
        vibrate(context, pattern, -1);
    }

    /**
     * 取消震动
     *
     * @param context
     */
    public static void cancel(Context context) {
        vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        if (!vibrator.hasVibrator()) {
            return;
        }
        vibrator.cancel();
    }

    /**
     * A null service result is not kept, so the next call looks it up again.
     */
    private static Vibrator getVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }
}
