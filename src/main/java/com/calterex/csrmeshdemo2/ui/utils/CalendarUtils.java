/*
 * Maps an epoch-millisecond timestamp to the lowercase English name of its weekday, such as
 * "monday". A Calendar in the default time zone works out the day, so the same instant can give
 * different names in different zones.
 */
package com.calterex.csrmeshdemo2.ui.utils;

import java.util.Calendar;

public class CalendarUtils {

    public static String getDayOfWeekString(final long timeInMilis) {
        // Stays empty only if no branch below matches the DAY_OF_WEEK value.
        String dayOfWeek = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilis);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and the names returned are fixed
        // English text that does not depend on the locale.
        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY == calendarDay) {
            dayOfWeek = "monday";
        } else if (Calendar.TUESDAY == calendarDay) {
            dayOfWeek = "tuesday";
        } else if (Calendar.WEDNESDAY == calendarDay) {
            dayOfWeek = "wednesday";
        } else if (Calendar.THURSDAY == calendarDay) {
            dayOfWeek = "thursday";
        } else if (Calendar.FRIDAY == calendarDay) {
            dayOfWeek = "friday";
        } else if (Calendar.SATURDAY == calendarDay) {
            dayOfWeek = "saturday";
        } else if (Calendar.SUNDAY == calendarDay) {
            dayOfWeek = "sunday";
        }

        return dayOfWeek;
    }
}
