/*
 * Converts between second-based Unix timestamps and formatted date strings, always formatting or
 * parsing in the fixed GMT+08:00 zone rather than the device zone. It also provides small helpers
 * for relative publish times, mm:ss durations, phone-number checks, character filtering and
 * lenient integer parsing. getPublicTimeForDetail and isToday build on the timestamp formatters.
 * Every method creates its own SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.pelnonor.core.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

    // 时间戳->标准时间
    public static String stamp2Standard(String timestamp, String format) {
        // The timestamp is in seconds, and multiplying by 1000 gives the milliseconds Date
        // expects, e.g. "60" becomes 60000; a non-numeric string throws NumberFormatException.
        String str_date = String.valueOf(Long.parseLong(timestamp) * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(format); // 定义输出日期的格式
        // The fixed zone makes the same instant format identically on every device, whatever its
        // local zone setting.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(Long.parseLong(str_date));// 时间戳转换成时间
        String date2 = sdf.format(date);// 时间戳转换成日期格式字符串
        return date2;
    }

    // 标准时间->时间戳
    public static String standard2Stamp(String dateTime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format); // 定义输出日期的格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(); // 将给定的字符串中的日期提取出来
        try {
            // If parsing fails, the exception is only printed and date keeps the current time, so
            // the result is then the current second.
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division drops the milliseconds, leaving whole seconds.
        String date2 = String.valueOf(date.getTime() / 1000L); //  将给定的日期转化为时间戳
        return date2;
    }

    /**
     * Compares two second timestamps by their GMT+08:00 calendar day, so 23:59 and 00:01 of the
     * next day count as different days although only two minutes apart.
     */
    public static boolean isToday(String serverStamp, String nowStamp) {
        String now = stamp2GMT8(nowStamp, "yyyy-MM-dd");
        String server = stamp2GMT8(serverStamp, "yyyy-MM-dd");
        com.orhanobut.logger.Logger.t("StringUtils").e("isToday->now:%s,server:%s", now, server);
        return TextUtils.equals(now, server);
    }

    /**
     * Performs the same steps as stamp2Standard; isToday relies on it for both of its timestamps.
     */
    public static String stamp2GMT8(String timestamp, String format) {
        String str_date = String.valueOf(Long.parseLong(timestamp) * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(format); // 定义输出日期的格式
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(Long.parseLong(str_date));// 时间戳转换成时间
        String date2 = sdf.format(date);// 时间戳转换成日期格式字符串
        return date2;
    }

    /**
     * 获取发布时间
     *
     * @param publicTime 秒级时间戳
     * @return 发布时间 刚刚/x分钟前/x小时前/yyyy-MM-dd HH:mm
     */
    public static String getPublicTimeForDetail(String publicTime) {
        String time = "";
        long now = System.currentTimeMillis() / 1000;
        long then = Long.parseLong(publicTime);
        long subTime = 0;
        // A publish time later than the current clock skips the relative wording and shows the
        // absolute time.
        if (then > now) {
            return DateUtils.stamp2Standard(publicTime, "yyyy-MM-dd HH:mm");// 未来时间
        } else {
            subTime = now - then;
            // Thresholds are in seconds: under 60 gives 刚刚, under 3600 whole minutes, under 86400
            // whole hours. For example, 150 s gives 2分钟前 and 7300 s gives 2小时前; a day or more
            // falls back to the absolute format.
            if (subTime < 60) {
                time = "刚刚";
            } else if (subTime < 60 * 60) {
                time = subTime / 60 + "分钟前";
            } else if (subTime < 60 * 60 * 24) {
                time = subTime / 3600 + "小时前";
            } else {

                time = stamp2Standard(publicTime, "yyyy-MM-dd HH:mm");
            }
        }
        return time;
    }

    /**
     * 获取日期字符串 12月 / 07日
     *
     * @param time 毫秒
     */
    public static String getDataString(long time) {
        // Here time is in milliseconds, unlike the second-based methods above.
        SimpleDateFormat luckDrawFormat = new SimpleDateFormat("MM-dd");
        luckDrawFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        String timeStr = luckDrawFormat.format(new Date(time));
        // MM-dd gives a two-digit month and day, so the fixed offsets 0–2 and 3 pick them out:
        // 12-07 becomes 12月 / 07日.
        String timeShow = timeStr.substring(0, 2) + "月 / " + timeStr.substring(3) + "日";

        return timeShow;
    }

    public static String convertMilliSecondToMinute2(int milliSecond) {
        int milliSecondTmp = milliSecond;
        // Whole minutes come first, then the leftover seconds, and any remainder below a second is
        // dropped. For example, 125000 gives 2 minutes with 5000 left, which is 5 seconds, so
        // 02:05. Minutes are not capped at 59.
        int minute = milliSecondTmp / (60 * 1000);
        milliSecondTmp = milliSecondTmp - minute * (60 * 1000);
        int second = milliSecondTmp / 1000;
        return getNum(minute) + ":" + getNum(second);
    }

    /**
     * Pads values below 10 with a single leading zero, e.g. 7 becomes 07; 10 and above are printed
     * unchanged.
     */
    public static String getNum(int num) {
        String s = "";
        if (num >= 10) {
            s += num;
        } else {
            s += "0" + num;
        }
        return s;
    }

    /**
     * Parses both strings with the same format and prints the difference as days, hours, minutes
     * and seconds instead of returning it; a parse failure only prints the stack trace.
     */
    public void dateDiff(String startTime, String endTime,
                         String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        // 按照传入的格式生成一个simpledateformate对象
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        // 获得两个时间的毫秒时间差异
        try {
            long diff = sdf.parse(endTime).getTime()
                    - sdf.parse(startTime).getTime();
            // Each unit takes the remainder left by the larger units: 90061000 ms gives 1 day, 1
            // hour, 1 minute and 1 second.
            long day = diff / nd;// 计算差多少天
            long hour = diff % nd / nh;// 计算差多少小时
            long min = diff % nd % nh / nm;// 计算差多少分钟
            long sec = diff % nd % nh % nm / ns;// 计算差多少秒
            System.out.println("时间相差：" + day + "天" + hour + "小时" + min + "分钟"
                    + sec + "秒。");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Null or empty input returns false before the regex runs. String.matches needs the whole
        // string to fit, so surrounding spaces or a leading + fail.
        if (TextUtils.isEmpty(mobiles)) return false;
        String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (!mobiles.matches(telRegex)) return false;
        return mobiles.matches(telRegex);
    }

    /**
     * 字符串过滤
     *
     * @param str 字符串
     * @return 符合要求的字符串
     * @功能 过滤不是汉字，英文字母，数字的字符串
     */
    public static String stringFilter(String str) {
        // Removes every character outside ASCII letters, digits and the range U+4E00–U+9FA5,
        // including spaces and punctuation; str must not be null.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }


    /**
     * Returns null for null, empty or unparsable input, including surrounding spaces or values
     * beyond int range, so callers can tell a missing value from zero.
     */
    public static Integer makeInteger(String str){
        if(TextUtils.isEmpty(str)){
            return null;
        }else {
            Integer result=null;
            try {
                result= Integer.valueOf(str);
            }catch (Exception e){
            }

            return result;
        }
    }
    /**
     * Parses the same way but falls back to 0, so "0" and "abc" both give 0.
     */
    public static int toInt(String str){
        if(TextUtils.isEmpty(str)){
            return 0;
        }else {
            int result=0;
            try {
                result= Integer.parseInt(str);
            }catch (Exception e){
            }
            return result;
        }
    }
    public static Integer toInteger(String str){
        return makeInteger(str);
    }

    /**
     *
     *  判断seconds1是否不晚于seconds2之后的24小时
     *
     * @param seconds1 时间戳
     * @param seconds2 时间戳
     */
    public static boolean isIn24H(long seconds1, long seconds2) {
        // Adds 86400 seconds to seconds2, and the boundary counts as inside. For example, seconds2
        // = 1000 gives a limit of 87400, so seconds1 = 87400 is true and 87401 is false. Any
        // seconds1 earlier than seconds2 is also true.
        long diff = seconds2 + 24 * 60 * 60;
        return diff >= seconds1;
    }
}
