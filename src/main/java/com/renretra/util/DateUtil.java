/*
 * Adds seconds, minutes, hours or days to a Date in the device's default calendar and time zone,
 * returning a new Date and leaving the input unchanged. Negative amounts subtract, and overflow
 * carries into larger fields: adding 1 day to January 31 gives February 1.
 */
package com.renretra.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the device's calendar
 */
public final class DateUtil {

    public static Date addSeconds(Date date, int amount) {
        return add(date, Calendar.SECOND, amount);
    }

    public static Date addMinutes(Date date, int amount) {
        return add(date, Calendar.MINUTE, amount);
    }

    public static Date addHours(Date date, int amount) {
        return add(date, Calendar.HOUR_OF_DAY, amount);
    }

    public static Date addDays(Date date, int amount) {
        // Adding DAY_OF_MONTH keeps the local time of day across a daylight-saving change, which
        // adding 24 hours would not.
        return add(date, Calendar.DAY_OF_MONTH, amount);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
