/*
 * Builds calendar-aligned time ranges as pairs of epoch milliseconds, inclusive at both ends, in
 * the default time zone. Every range is built from today's midnight taken from toDateOnly, then
 * shifted by days or months. Closed ranges end by stepping to the next boundary and subtracting
 * one second, so they finish at 23:59:59. Open-ended ranges use Long.MAX_VALUE as their end, and
 * thisMonth uses 0 as its start.
 */
package com.alvania.chartbills.statics;

import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * Full weekday-name pattern, fixed to the default locale as it stands when the class loads.
     */
    private static final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    /**
     * Covers all of tomorrow, from its 00:00:00 to its 23:59:59.
     */
    public static Pair<Long, Long> tomorrow() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.add(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.DAY_OF_MONTH, 2);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * start is a Calendar day-of-week from 1 to 7; any other value never matches, and the loops
     * never end. from walks back to the latest start day, today included, and to walks forward at
     * least one day to the next one. With start MONDAY on a Wednesday, this gives Monday 00:00:00
     * to Sunday 23:59:59; on a Monday it begins today.
     */
    public static Pair<Long, Long> thisWeek(int start) {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        while (from.get(Calendar.DAY_OF_WEEK) != start)
            from.add(Calendar.DAY_OF_MONTH, -1);
        do {
            to.add(Calendar.DAY_OF_MONTH, 1);
        } while (to.get(Calendar.DAY_OF_WEEK) != start);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * from moves strictly forward, so on a start day the result is the following week, not the
     * current one. to ends at 23:59:59 on the day before the first start day after from.
     */
    public static Pair<Long, Long> nextWeek(int start) {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        do {
            from.add(Calendar.DAY_OF_MONTH, 1);
        } while (from.get(Calendar.DAY_OF_WEEK) != start);
        to.setTime(from.getTime());
        do {
            to.add(Calendar.DAY_OF_MONTH, 1);
        } while (to.get(Calendar.DAY_OF_WEEK) != start);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * Starts at 0, not the first of the month, so it covers everything up to the month's last
     * second; on 15 May the end is 31 May 23:59:59.
     */
    public static Pair<Long, Long> thisMonth() {
        Calendar from = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, 1);
        from.add(Calendar.SECOND, -1);
        return Pair.create(0L, from.getTimeInMillis());
    }

    /**
     * On 15 May this gives 1 Apr 00:00:00 to 30 Apr 23:59:59.
     */
    public static Pair<Long, Long> lastMonth() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -1);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * The five whole months before the current one; on 15 May this gives 1 Dec 00:00:00 to 30 Apr
     * 23:59:59.
     */
    public static Pair<Long, Long> lastMonthForHistory() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -5);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }


    /**
     * On 15 May this gives 1 Jun 00:00:00 to 30 Jun 23:59:59.
     */
    public static Pair<Long, Long> nextMonth() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, 1);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, 2);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * Everything from the first of the month after next, with no upper bound; on 15 May it starts
     * at 1 Jul 00:00:00.
     */
    public static Pair<Long, Long> later() {
        Calendar from = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, 2);
        return Pair.create(from.getTimeInMillis(), Long.MAX_VALUE);
    }

    /**
     * The month N back, N being the first number in the name: from 15 May, 1 Mar 00:00:00 to
     * 31 Mar 23:59:59 here and February for last3To2Month.
     */
    public static Pair<Long, Long> last2To1Month() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        // The day is set to 1 before months are added, so the result never depends on month
        // length; adding first on the 31st would clamp the day instead.
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -2);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, -1);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }
    public static Pair<Long, Long> last3To2Month() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -3);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, -2);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    public static Pair<Long, Long> last4To3Month() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -4);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, -3);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    public static Pair<Long, Long> last5To4Month() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -5);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, -4);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * On 15 May this gives 1 Nov 00:00:00 to 30 Nov 23:59:59.
     */
    public static Pair<Long, Long> last6To5Month() {
        Calendar from = toDateOnly();
        Calendar to = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -6);
        to.set(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MONTH, -5);
        to.add(Calendar.SECOND, -1);
        return Pair.create(from.getTimeInMillis(), to.getTimeInMillis());
    }


    /**
     * Open-ended from the first of the month two back; on 15 May it starts at 1 Mar 00:00:00.
     */
    public static Pair<Long, Long> ago() {
        Calendar from = toDateOnly();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -2);
        return Pair.create(from.getTimeInMillis(), Long.MAX_VALUE);
    }

    /**
     * Both bounds are inclusive, and date must not be null.
     */
    public static boolean isThisWeek(Date date, int start) {
        Pair<Long, Long> range = thisWeek(start);
        return range.first <= date.getTime() && date.getTime() <= range.second;
    }

    public static boolean isNextWeek(Date date, int start) {
        Pair<Long, Long> range = nextWeek(start);
        return range.first <= date.getTime() && date.getTime() <= range.second;
    }

    /**
     * Moves the current date to the given weekday before formatting, so only the weekday name of
     * the result matters.
     */
    public static String dayOfWeekName(int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return dayOfWeekFormat.format(calendar.getTime());
    }

    public static Calendar toDateOnly() {
        return toDateOnly(Calendar.getInstance());
    }
    /**
     * Returns a new calendar set to day 1 of the current month, with the time of day cleared by
     * toDateOnly.
     */
    public static Calendar firstDateOfMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.SECOND, -1);
        return toDateOnly(calendar);
    }


    public static Calendar toDateOnly(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return toDateOnly(calendar);
    }

    /**
     * Changes and returns the very calendar it is given rather than a copy; both public overloads
     * pass in a fresh instance.
     */
    private static Calendar toDateOnly(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
