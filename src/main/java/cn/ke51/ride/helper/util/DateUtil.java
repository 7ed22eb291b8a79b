/*
 * Static helpers that format the current time, convert date strings between patterns, and measure
 * minutes elapsed since a timestamp. Each call builds its own SimpleDateFormat, so no formatter
 * state is shared between calls; some use the English locale, others the device default.
 */
package cn.ke51.ride.helper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * @param format 如 yyyyMMddHHmmss yyyy-M-d HH-mm
     */
    public static String getFormat(String format) {
        Date curDate = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.ENGLISH);
        return fmt.format(curDate);
    }

    /**
     * 获取当前与traffic_time占用时间(分钟)
     */
    public static int getOccupyDuration(String traffic_time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date pre = format.parse(traffic_time);
            long diffMill = new Date().getTime() - pre.getTime();
            // Integer division truncates: 90 seconds ago gives 1 minute. Unparsable input, a time
            // in the future or more than 999 minutes all give 999.
            long diff = diffMill / (1000 * 60);
            return diff > 999 || diff < 0 ? 999 : (int) diff;
        } catch (Exception e) {
        }
        return 999;
    }


    public static String transFormat(String mills) {
        // Drops the seconds and swaps dashes for slashes, turning "yyyy-MM-dd HH:mm:ss" input into
        // "yyyy/MM/dd HH:mm"; any parse failure yields an empty string.
        return transFormat(mills, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm");
    }


    public static String transFormat(String mills, String sf, String df) {
        SimpleDateFormat sdf = new SimpleDateFormat(sf, Locale.ENGLISH);
        SimpleDateFormat dsdf = new SimpleDateFormat(df, Locale.ENGLISH);
        try {
            Date parse = sdf.parse(mills);
            return dsdf.format(parse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Date类型转为指定格式的String类型
     */
    public static String date2String(Date source, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(source);
    }

    /**
     * 把符合日期格式的字符串转换为日期类型
     */
    public static Date string2Date(String dateStr, String pattern) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the current time is returned, so callers cannot tell bad input from
        // now.
        return new Date();
    }

    //获取当前时间  yyyy-MM-dd HH:mm:ss
    public static String getCurSimpleDate() {
        return getCurDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurDate(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date());
    }
}
