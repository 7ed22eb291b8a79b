/*
 * Rounds, parses and formats float amounts through BigDecimal, using half-up rounding to a chosen
 * number of decimal places. The parse and trim helpers turn unparsable text into 0 instead of
 * throwing; the format helpers round first and then pad to a fixed 2, 3 or 4 decimals, while
 * trim2Str and subZero strip trailing zeros instead.
 */
package cn.ke51.ride.helper.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtil {

    static DecimalFormat format = new DecimalFormat("##0.00");
    static DecimalFormat format3 = new DecimalFormat("##0.000");
    static DecimalFormat format4 = new DecimalFormat("##0.0000");

    /**
     * 去掉末尾的0
     *
     * @param maxScale 保留的最大小数位数
     */
    public static String stripTrailingZeros(float v, int maxScale) {
        BigDecimal decimal = new BigDecimal(v);
        // toPlainString keeps whole numbers readable: 100 with its zeros stripped is 1E+2 in
        // BigDecimal but prints as "100", and 2.50 prints as "2.5".
        BigDecimal bigDecimal = decimal.setScale(maxScale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return bigDecimal.toPlainString();
    }

    /**
     * 去掉末尾的0
     *
     * @param maxScale 保留的最大小数位数
     */
    public static String stripTrailingZeros(String v, int maxScale) {
        return stripTrailingZeros(Float.valueOf(v), maxScale);
    }

    public static float trim(float value) {
        return trim(value, 2);
    }

    public static float trim(String value) {
        float val = 0;
        try {
            val = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return trim(val, 2);
    }

    public static float parse(String value) {
        float val = 0;
        try {
            val = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return trim(val);
    }

    public static int parseInt(String value) {
        int val = 0;
        try {
            val = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return val;
    }

    public static float trim(float value, int scale) {
        // new BigDecimal(float) uses the float's exact binary value, so the rounding works on that
        // value rather than on the decimal the caller typed; the String overload below parses the
        // text directly.
        BigDecimal decimal = new BigDecimal(value);
        BigDecimal bg = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return bg.floatValue();
    }

    public static float trim(String value, int scale) {
        try {
            BigDecimal decimal = new BigDecimal(value);
            BigDecimal bg = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            return bg.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float down(float value, int scale) {
        BigDecimal decimal = new BigDecimal(value);
        // ROUND_DOWN cuts toward zero: 1.239 becomes 1.23 and -1.239 becomes -1.23.
        BigDecimal bg = decimal.setScale(scale, BigDecimal.ROUND_DOWN).stripTrailingZeros();
        return bg.floatValue();
    }

    public static String format(float value) {
        // Rounds to 2 places, then the ##0.00 pattern pads: 3.4 gives "3.40" and 0.456 gives
        // "0.46".
        return format.format(trim(value));
    }

    public static String format4(float value) {
        return format4.format(trim(value, 4));
    }

    public static String format3(float value) {
        return format3.format(trim(value, 3));
    }

    public static String format(String value) {
        return format(trim(value));
    }

    public static String trim2Str(float value) {
        return trim2Str(value, true);
    }

    public static String trim2Str(float value, boolean subZero) {
        String str = trim(value) + "";
        return subZero ? subZero(str) : str;
    }

    public static String subZero(String str) {
        // Strings without a dot, or starting with one, are returned as is, which keeps integers
        // like "100" from losing their zeros.
        if (TextUtils.isEmpty(str) || !str.contains(".") || str.indexOf(".") <= 0) {
            return str;
        }

        // Trailing zeros go first, then a dot left at the end: "1.500" becomes "1.5" and "3.0"
        // becomes "3".
        str = str.replaceAll("0+?$", "");
        str = str.replaceAll("[.]$", "");
        return str;
    }

    public static String subZero(float v) {
        return subZero(trim2Str(v));
    }

}
