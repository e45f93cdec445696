/*
 * Stateless string helpers pinned to Locale.US: trimming, number and date formatting,
 * upper-casing, int-to-byte conversion and random alphanumeric strings. Two methods build compact
 * display forms of counts and prices with K, M, B and T suffixes.
 */
package san.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import san.log.Logger;

/**
 * 字符串 工具类
 *
 */
public class StringUtils {

    /**
     * 避免空对象
     *
     * @param input 字符串
     * @return 去除首尾空白的字符串，输入为空时返回长度为零的字符串
     */
    public static String trim(String input) {
        return TextUtils.isEmpty(input) ? "" : input.trim();
    }

    /**
     * 格式化数值
     */
    public static String formatNumber(String format, double number) {
        // US symbols keep the decimal point a dot whatever the device locale, e.g. pattern "0.00"
        // with 3.5 gives "3.50".
        return new DecimalFormat(format, new DecimalFormatSymbols(Locale.US)).format(number);
    }

    private static boolean isNumeric(String input) {
        // Only ASCII digits pass, so "12.5", "-3" and " 12" fail; the regex alone would accept "",
        // which the emptiness check rules out. A null input throws on trim.
        return !TextUtils.isEmpty(input.trim()) && input.matches("^[0-9]*$");
    }

    /**
     * 以 US 语言格式 返回大写字符串
     *
     * @param input 输入字符串
     * @return 美国英语中的大写形式的字符串
     */
    public static String toUpperCase(String input) {
        return input.toUpperCase(Locale.US);
    }

    /**
     * 格式化日期
     *
     * @param format 格式
     * @param date   日期
     * @return 格式化后的日期
     */
    public static String formatDate(String format, Date date) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static String format(String pattern, Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    /**
     * Little-endian: the lowest byte comes first, so 0x01020304 becomes {4, 3, 2, 1}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) value;
            value >>= 8;
        }

        return bytes;
    }

    /**
     * Each of the length characters is drawn uniformly from the 62 letters and digits; a length of
     * zero or less gives "".
     */
    public static String randomString(int length) {
        String sRand = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String rand = String.valueOf(sRand.charAt(random.nextInt(sRand.length())));
            sb.append(rand);
        }
        return sb.toString();
    }

    /**
     * Non-numeric or zero counts give "", and counts below 1000 come back as the input string.
     * Larger counts are divided and rounded half-up to one decimal, e.g. "1250" → 1.25 → "1.3K"
     * and "2500000" → "2.5M". The printed double keeps ".0", so "1000" gives "1.0K" and "1000000"
     * gives "1000.0K".
     */
    public static String formatCount(String downloadCount) {
        try {
            if (!isNumeric(downloadCount))
                return "";

            double downs = Double.parseDouble(downloadCount);
            if (downs <= 0) {
                return "";
            } else {
                if (downs > 0 && downs < 1000) {
                    return downloadCount;
                } else if (downs >= 1000 && downs <= 1000000) {//初步定义1000以上，为k的形式
                    return new BigDecimal(downs / 1000).setScale(1, RoundingMode.HALF_UP).doubleValue() + "K"; //保留位小数四舍五入
                } else if (downs > 1000000 && downs <= 1000000000) {
                    return new BigDecimal(downs / 1000000).setScale(1, RoundingMode.HALF_UP).doubleValue() + "M";
                } else if (downs > 1000000000 && downs <= 1000000000000L) {
                    return new BigDecimal(downs / 1000000000).setScale(1, RoundingMode.HALF_UP).doubleValue() + "B";
                } else if (downs > 1000000000000L) {
                    return new BigDecimal(downs / 1000000000000L).setScale(1, RoundingMode.HALF_UP).doubleValue() + "T";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * A null or unparsable price is logged and shown as "Free", as are zero and negative values.
     * Other prices are rounded half-up to two decimals, and each range divides by its own power of
     * 1000.
     */
    public static String formatPrice(String price) {
        try {
            double realPrice = Double.parseDouble(price);
            if (realPrice <= 0) {
                return "Free";
            } else {
                if (realPrice > 0 && realPrice < 1000) {
                    // Printing the double drops trailing zeros, so "4.999" rounds to 5.00 but
                    // shows as "5.0".
                    return "" + new BigDecimal(realPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                } else if (realPrice >= 1000 && realPrice <= 1000000) {//初步定义1000以上，为k的形式
                    // "1500" → 1.5 → "1.5K"; the value 1000000 stays in this range and shows as
                    // "1000.0K".
                    return new BigDecimal(realPrice / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue() + "K"; //保留位小数四舍五入
                } else if (realPrice > 1000000 && realPrice <= 1000000000) {
                    return new BigDecimal(realPrice / 1000000).setScale(2, RoundingMode.HALF_UP).doubleValue() + "M";
                } else if (realPrice > 1000000000 && realPrice <= 1000000000000L) {
                    return new BigDecimal(realPrice / 1000000000).setScale(2, RoundingMode.HALF_UP).doubleValue() + "B";
                } else if (realPrice > 1000000000000L) {
                    return new BigDecimal(realPrice / 1000000000000L).setScale(2, RoundingMode.HALF_UP).doubleValue() + "T";
                }
            }
        } catch (Exception e) {
            Logger.error("StringUtils", e);
        }
        return "Free";

    }
}
