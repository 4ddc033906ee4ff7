/*
 * Formats durations into display strings.
 */
package com.renvovan.rainbowchat.utils;


public class TimeUtils {

    /**
     * Takes milliseconds and strips whole hours and minutes, returning only the leftover seconds
     * padded to two digits; 125000 ms gives 125 seconds, then 2 minutes, then "05".
     */
    public static String getCountTimeByLong(long finishTime) {
        int totalTime = (int) (finishTime / 1000);

        int hour = 0, minute = 0, second = 0;
        if (3600 <= totalTime) {
            hour = totalTime / 3600;
            totalTime = totalTime - 3600 * hour;
        }
        if (60 <= totalTime) {
            minute = totalTime / 60;
            totalTime = totalTime - 60 * minute;
        }
        if (0 <= totalTime) {
            second = totalTime;
        }
        StringBuilder sb = new StringBuilder();
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }
    /**
     * Takes seconds. Comparisons are strict, so exactly 60 stays in the lower unit. 3725 gives 62
     * minutes 5 seconds, then 1 hour 2 minutes, so "1：2：5", with full-width colons and no padding.
     */
    public static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue();
        if (second > 60) {
            minute = second / 60;
            second = second % 60;

        }
        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return hour+"："+minute+"："+second;
    }
}
