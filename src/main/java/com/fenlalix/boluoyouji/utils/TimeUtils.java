package com.fenlalix.boluoyouji.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
   * 时间工具类
 */
public class TimeUtils {

    /**
     * 计算时间距离今日多少天
     * @param time 判断是否今天的字符串时间
     * @return 距离今天的天数（含当天），异常时为1
     */
    public static int getBetweenToDay(String time) {
        // Stays 1 when parsing fails, so a bad string reads as "today" rather than as an error
        // value.
        int betweentoday = 1;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Calendar c = new GregorianCalendar();
            Date date = simpleDateFormat.parse(time);
            c.setTime(date);

            Date newdate = new Date();
            Calendar todayCalendar = new GregorianCalendar();
            todayCalendar.setTime(newdate);

            // Same-year gap from day-of-year numbers alone; e.g. today = day 40 and date = day 35
            // gives 5 before the +1.
            betweentoday = todayCalendar.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
            int year = todayCalendar.get(Calendar.YEAR);
            // Crossing years adds the length of each year from the parsed date's year up to the
            // current one, counting leap years as 366. A date after this year instead subtracts the
            // length of each year from the current one up to the parsed date's year.
            if (c.get(Calendar.YEAR) < year) {
                do {
                    betweentoday += c.getActualMaximum(Calendar.DAY_OF_YEAR);
                    c.add(Calendar.YEAR, 1);

                } while (c.get(Calendar.YEAR) != year);

            } else if (c.get(Calendar.YEAR) > year) {
                do {
                    c.add(Calendar.YEAR, -1);
                    betweentoday -= c.getActualMaximum(Calendar.DAY_OF_YEAR);
                } while (c.get(Calendar.YEAR) != year);
            }

            // The result counts today, so a date of today gives 1 and yesterday gives 2.
            betweentoday += 1;

        } catch (Exception e) {
            LogUtil.e("计算距离今天多少天异常" + e.toString());
        }

        return betweentoday;
    }

    /**
     * 判断定制/方案某天是否是当天
     * @param startTime 当天的起始日期
     * @param timesTh 判断第几天
     * @return 是否是今天
     */
    public static boolean judgeIsToday(String startTime, int timesTh) {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(now);
        Date date = null;
        try {
            date = simpleDateFormat.parse(startTime);
            // Day 1 is startTime itself, so timesTh - 1 whole days are added. The 24L keeps the
            // product in long arithmetic to avoid int overflow. A fixed 24-hour step can land on a
            // different calendar day across a DST change.
            long time1 = date.getTime() + (timesTh - 1) * 24L * 60 * 60 * 1000;
            date.setTime(time1);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.e("格式化时间异常");
            return false;
        }
        // A start time that fails to parse returns false above, so date is set here.
        String time2 = simpleDateFormat.format(date);

        return time.equals(time2);
    }

    /**
     * 判断这天是否已经过去
     * @param startTime 当天的起始日期
     * @param timesTh 第几天
     * @return 这天是今天或已经过去则为true
     */
    public static boolean judgeBeforeToday(String startTime, int timesTh) {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String timeNow = simpleDateFormat.format(now);
        Date date;
        long time1 = 0;

        try {
            // Reparsing the formatted date cuts "now" to local midnight, so it compares directly
            // with a date-only start.
            now = simpleDateFormat.parse(timeNow);
            date = simpleDateFormat.parse(startTime);
            // If parsing fails, time1 stays 0, so the result is true for any current time.
            time1 = date.getTime() + (timesTh - 1) * 24L * 60 * 60 * 1000;
            date.setTime(time1);

        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.e("格式化时间异常");
        }

        // 今天的时间戳减去行程进行的时间戳，大于等于0，说明行程已开始，比0小说明行程还没开始
        return now.getTime() - time1 >= 0L;
    }

    /**
     * 计算两个时间之间相差多少秒
     * @param startTime 最开始的时间
     * @param endTime 结束时间
     * @return 距离多少秒，解析失败为-1
     */
    public static String timeDifferent(String startTime, String endTime) {

        Date now = new Date();
        // The pattern has only the time of day, so both values parse on the same base date. A
        // range that passes midnight gives a negative count.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        // The formatted result is discarded.
        simpleDateFormat.format(now);

        Date date1 = null;
        Date date2 = null;

        long different = -1;

        try {
            date1 = simpleDateFormat.parse(startTime);
            date2 = simpleDateFormat.parse(endTime);

        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.e("时间转化异常");
        }

        if (date1 != null && date2 != null) {

            different = (date2.getTime() - date1.getTime()) / (1000);
        }
        return String.valueOf(different);
    }

    /**
     * 字符串日期转化为时间戳
     * @param thisTime 待转换日期
     * @return 时间戳值，秒值
     */
    public static long getTimeSecond(String thisTime) {
        long startTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            //字符串转毫秒值
            Date date3 = simpleDateFormat.parse(thisTime);
            // Milliseconds are cut to whole seconds. A parse failure returns 0.
            startTime = date3.getTime() / 1000;

        }catch (Exception e) {
            LogUtil.e("字符串转毫秒值异常"+e.toString());
        }
        return startTime;
    }

    /**
     * 字符串日期转化为时间戳
     * @param thisTime 待转换日期
     * @return 时间戳值，秒值
     */
    public static long getTimeSecond2(String thisTime) {
        long startTime = 0;
        // The date part is separated by colons, unlike getTimeSecond, so the two methods accept
        // different strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        try {
            //字符串转毫秒值
            Date date3 = simpleDateFormat.parse(thisTime);
            startTime = date3.getTime() / 1000;

        }catch (Exception e) {
            LogUtil.e("字符串转毫秒值异常"+e.toString());
        }
        return startTime;
    }

    /**
     * 字符串日期转化为时间戳
     * @param thisTime 待转换日期
     * @return 时间戳值，毫秒值
     */
    public static long getTimeMils(String thisTime) {
        long startTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            //字符串转毫秒值
            Date date3 = simpleDateFormat.parse(thisTime);
            startTime = date3.getTime();

        }catch (Exception e) {
            LogUtil.e("字符串转毫秒值异常"+e.toString());
        }
        return startTime;
    }

    /**
     * 获取今天零点的时间戳（按东八区计算），毫秒值
     * @return 时间戳
     */
    public static long getTodayZero() {
        Date now = new Date();
        long dayMil = 60 * 60 * 24 * 1000;
        // Adding 8 hours before taking the remainder gives the time since UTC+8 midnight, which is
        // then dropped.
        long todayZeroMils = now.getTime() - (now.getTime() + 8 * 60 * 60 * 1000L) % dayMil;
        return todayZeroMils;
    }

    /**
     * 检测今天是否在行程中
     * @param date1 行程开始日期
     * @param days 行程天数
     * @return 今天在行程中则为true
     */
    public static boolean checkInDays(String date1, String days) {
        Date now = new Date();

        long now1 = 0;
        long then = 0;

        boolean inAisle = true;

        // The slash or dash in date1 picks which format and which Tools date string to compare
        // with. A string with neither is treated as in the trip.
        if (date1.contains("/")) {
            if (Tools.getDateC().equals(date1)) {
                return inAisle;

            }

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
            String nowTime1 = simpleDateFormat2.format(now);

            Date date = null;
            try {
                now = simpleDateFormat2.parse(nowTime1);
                date = simpleDateFormat2.parse(date1);

                now1 = date.getTime();
                // Adds days full days, using 1 when days does not convert. The end bound is
                // exclusive, so day N+1 at midnight is after the trip.
                then = date.getTime() + Tools.strToInt(days, 1) * 24L * 60 * 60 * 1000;
                date.setTime(then);
            } catch (ParseException e) {
                e.printStackTrace();
                LogUtil.e("格式化时间异常1，检查今天是否在行程中"+e.toString());
            }

            // When parsing fails, now1 and then are both 0, so this is false.
            return !(now.getTime() < now1
                    || now.getTime() >= then);

        }

        if (date1.contains("-")) {
            if (Tools.getDate().equals(date1)) {
                return inAisle;

            }

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            String nowTime = simpleDateFormat1.format(now);

            Date date = null;
            try {
                now = simpleDateFormat1.parse(nowTime);
                date = simpleDateFormat1.parse(date1);

                now1 = date.getTime();
                then = date.getTime() + Tools.strToInt(days, 1) * 24L * 60 * 60 * 1000;
                date.setTime(then);
            } catch (ParseException e) {
                e.printStackTrace();
                LogUtil.e("格式化时间异常2，检查今天是否在行程中"+e.toString());
            }

            return !(now.getTime() < now1
                    || now.getTime() >= then);
        }

        return inAisle;

    }


}
