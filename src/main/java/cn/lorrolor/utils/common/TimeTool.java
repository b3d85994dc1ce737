/*
 * Static converters between millisecond timestamps (often kept as strings), Date objects and
 * formatted text in the default time zone. Each call makes its own SimpleDateFormat. Parse
 * failures are printed and give "" or, for DateStringToDate, the current date. Also formats second
 * counts as H:M:S and produces chat-style labels for today and yesterday.
 */
package cn.lorrolor.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTool {

    private final static int MINUTE_SECOND = 60;
    private final static int HOUR_SECOND = 60 * 60;

    /**
     * 时间戳 转 时间字符串：yyyy-MM-dd HH:mm
     *
     * @param time 时间戳（毫秒）
     * @return 时间字符串
     */
    public static String StampToDateString(String time) {
        // A non-numeric string throws NumberFormatException.
        Long timestamp = Long.parseLong(time);
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(timestamp));
        return date;
    }

    /**
     * 时间 转 时间戳(毫秒)，精确到秒
     *
     * @param time 时间
     * @return 时间戳（毫秒）
     */
    public static String DateToStamp(Date time) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = "";
        try {
            // Formatting to whole seconds and parsing back drops the milliseconds, so 12:00:00.750
            // becomes a stamp ending in 000.
            date = simpleDateFormat.parse(simpleDateFormat.format(time)).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 时间字符串 转 时间戳(毫秒)，格式 yyyy-MM-dd HH:mm:ss
     *
     * @param time 时间字符串
     * @return 时间戳（毫秒）
     */
    public static String DateStringToStamp(String time) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = "";
        try {
            // Returns "" when parsing fails. Callers such as StampDiscount then pass that to
            // Long.parseLong, which throws.
            date = simpleDateFormat.parse(time).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 日期字符串 转 时间戳(毫秒)，格式 yyyy-MM-dd
     *
     * @param time 时间字符串
     * @return 时间戳（毫秒）
     */
    public static String DateStringToStamp2(String time) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
                "yyyy-MM-dd");
        String date = "";
        try {
            // The result is local midnight of the given day.
            date = simpleDateFormat.parse(time).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 时间字符串 转 时间，解析失败时返回当前时间
     *
     * @param time 时间字符串
     * @return 时间
     */
    public static Date DateStringToDate(String time) {
        Date date = new Date();
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * For example, 3725 gives hour 1 with 125 left, then minute 2 with 5 left, so "01:02:05". Zero
     * or negative input gives "00:00:00". Hours have no upper limit, so 360000 gives "100:00:00".
     */
    public static String getTimeStrBySecond(int totalSec){
        String time = "00:00:00";

        if (totalSec <= 0){
            return time;
        }

        StringBuilder builder = new StringBuilder();

        int hour = totalSec/HOUR_SECOND;
        if (hour > 0){
            totalSec -= hour * HOUR_SECOND;
        }

        int minute = totalSec / MINUTE_SECOND;
        if (minute >0){
            totalSec -= minute* MINUTE_SECOND;
        }

        if (hour >= 10){
            builder.append(hour);
        }else {
            builder.append("0").append(hour);
        }
        builder.append(":");


        if (minute >= 10){
            builder.append(minute);
        }else {
            builder.append("0").append(minute);
        }
        builder.append(":");

        if (totalSec >= 10){
            builder.append(totalSec);
        }else {
            builder.append("0").append(totalSec);
        }

        time = builder.toString();

        return time;
    }

    /**
     * 毫秒转时间格式
     * 当天时间只显示 HH:mm
     * 昨天时显示 昨天 HH:mm
     * 非当天非昨天显示 yyyy-MM-dd HH:mm
     * @param timeMillis
     * @return
     */
    public static String formatDateTime_YT(long timeMillis){
        Date date = new Date(timeMillis);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar today = Calendar.getInstance();
        Calendar todayStart = Calendar.getInstance();

        todayStart.set(Calendar.YEAR, today.get(Calendar.YEAR));
        todayStart.set(Calendar.MONTH, today.get(Calendar.MONTH));
        todayStart.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);

        Calendar yesterdayStart = Calendar.getInstance();
        yesterdayStart.set(Calendar.YEAR, today.get(Calendar.YEAR));
        yesterdayStart.set(Calendar.MONTH, today.get(Calendar.MONTH));
        // On the first day of a month this sets day 0, which the lenient Calendar turns into the
        // last day of the previous month.
        yesterdayStart.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH)-1);
        yesterdayStart.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayStart.set(Calendar.MINUTE, 0);
        yesterdayStart.set(Calendar.SECOND, 0);

        // date 是需要比较的时间，当 date > today 说明 date是今天的一个时间,
        // date <today 说明是今天以前的时间
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        // after and before are strict comparisons. split(" ")[1] keeps only the "HH:mm" part of
        // the formatted value.
        if (dateCalendar.after(todayStart)) {
            return dateformat.format(date).split(" ")[1];
        } else if (dateCalendar.before(todayStart) && dateCalendar.after(yesterdayStart)) {
            return "昨天 " + dateformat.format(date).split(" ")[1];
        } else {
            return dateformat.format(date);
        }
    }

    /**
     * 得到差量时间
     * @param currentTime 当前时间 yyyy-MM-dd HH:mm:ss
     * @param stamp1 时间戳1
     * @param stamp2 时间戳2
     * @return
     */
    public static String StampDiscount(String currentTime  , String stamp1 ,String stamp2){
        // Subtracts (f1 - f2) from the parsed current time. For example, a difference of 300000
        // gives five minutes before currentTime, formatted as "yyyy-MM-dd HH:mm".
        long stamp = Long.parseLong(DateStringToStamp(currentTime));
        long f1 = Long.parseLong(stamp1);
        long f2 = Long.parseLong(stamp2);
        return StampToDateString(""+ (stamp - ((f1-f2))));
    }

    /**
     * 取得现在时间与历史记录时间的差量 返回 stamp格式
     * @param currentTime 当前时间 yyyy-MM-dd HH:mm:ss
     * @param stamp1 时间戳1
     * @param stamp2 时间戳2
     * @return
     */
    public static String TimeDiscount(String currentTime  , String stamp1 ,String stamp2){
        // Same arithmetic as StampDiscount, but returns the raw millisecond value as a string.
        long stamp = Long.parseLong(DateStringToStamp(currentTime));
        long f1 = Long.parseLong(stamp1);
        long f2 = Long.parseLong(stamp2);
        return "" + (stamp - ((f1-f2)));
    }

    /**
     * 得到当前时间
     * @return
     */
    public static String GetCurrentTime(){
        // The current time as "yyyy-MM-dd HH:mm:ss", the same format DateStringToStamp parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }

    public static String GetCurrentDay(){
        // The current date only, the same format DateStringToStamp2 parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }
}
