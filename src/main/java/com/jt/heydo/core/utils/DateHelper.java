/*
 * Static helpers that turn timestamps into display strings. They produce absolute dates in fixed
 * patterns, relative "just now", "minutes ago" and "hours ago" labels within the last day, and an
 * HH:mm:ss form for durations. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.jt.heydo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jt.heydo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
    private static long oneMinute = 1000 * 60;
    private static long oneHour = 60 * oneMinute;
    private static long oneDay = 24 * oneHour;
    public static final long DIS_INTERVAL = 300;

    /**
     * Takes seconds since the epoch, multiplied by 1000 below, unlike getStringFormat2, which
     * takes milliseconds.
     */
    public static String getStringFormat(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        java.sql.Date dt = new java.sql.Date(times * 1000);
        return sdf.format(dt);
    }

    public static String getStringFormat2(long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        java.sql.Date dt = new java.sql.Date(times);
        return sdf.format(dt);
    }

    /**
     * True only when the gap exceeds DIS_INTERVAL (300, in the inputs' own unit). For example,
     * 1000 and 650 give 350 and true, while a gap of exactly 300 gives false.
     */
    public static boolean LongInterval(long times, long lastTiemes) {
        long count = times - lastTiemes;
        if (count > DIS_INTERVAL) {
            return true;

        }
        return false;
    }

    /**
     * @param time
     * @return yy/MM/dd HH:mm
     */
    public static String formatTime(Context context, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        long currentTime = System.currentTimeMillis();
        // A future time gives a negative gap and is labelled "just now". A gap of 150000 ms
        // becomes 2 whole minutes followed by the minutes_ago text, and anything past 86400000 ms
        // falls back to the absolute date.
        long d = currentTime - time;
        String formatTime = null;
        if (d <= oneMinute) {
            // 1分钟以内
            formatTime = context.getString(R.string.just);
        } else if (d <= oneHour) {
            formatTime = (d / oneMinute) + context.getString(R.string.minutes_ago);
        } else if (d <= oneDay) {
            formatTime = (d / oneHour) + context.getString(R.string.hour_ago);
        } else {
            formatTime = sdf.format(new java.sql.Date(time));
        }
        return formatTime;
    }


    /**
     * @param time
     * @return yy/MM/dd
     */
    public static String formatTime2(Context context, long time) {
        // Same relative rules as formatTime, with the time of day dropped from the absolute
        // fallback.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        long currentTime = System.currentTimeMillis();
        long d = currentTime - time;
        String formatTime = null;
        if (d <= oneMinute) {
            // 1分钟以内
            formatTime = context.getString(R.string.just);
        } else if (d <= oneHour) {
            formatTime = (d / oneMinute) + context.getString(R.string.minutes_ago);
        } else if (d <= oneDay) {
            formatTime = (d / oneHour) + context.getString(R.string.hour_ago);
        } else {
            formatTime = sdf.format(new java.sql.Date(time));
        }
        return formatTime;
    }

    /**
     * @return yyyy/MM/dd
     */
    public static String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");// 设置日期格式
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * @param time
     * @return HH:mm:ss
     */
    public static String formatTimeHMS(long time) {
        String timeString = "";
        // Negative durations return an empty string.
        if (time >= 0) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                // GMT+0 makes millisecond 0 read as 00:00:00, so 3725000 ms prints 01:02:05. HH is
                // the hour of the day, so 25 hours wraps to 01:00:00.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                timeString = formatter.format(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timeString;
    }

}
