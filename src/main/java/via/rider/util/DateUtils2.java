package via.rider.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.LocalDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time formatting and day/month arithmetic for the screens. Formats follow the device
 * locale and time zone unless a zone is given. Timestamps named "seconds" are server timestamps in
 * seconds; all others are in milliseconds.
 */
public final class DateUtils2 {

    private DateUtils2() {
    }

    /**
     * Calendars use the device's default time zone and locale, so all day and month comparisons
     * below follow them.
     */
    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    // ---- comparisons ----

    public static boolean isAfter(Date first, Date second) {
        return first.after(second);
    }

    /**
     * Same calendar day; a missing date is never the same day.
     */
    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Same calendar day; two missing dates count as the same, one missing date does not.
     */
    public static boolean isSameDate(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        return isSameDay(first, second);
    }

    /**
     * Both dates must be non-null.
     */
    public static boolean isSameMonth(Date first, Date second) {
        Calendar a = calendar(first);
        Calendar b = calendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * A sortable day number: year times 1000 plus day of year, which never exceeds 366. For
     * example, 5 March 2024 gives 2024065.
     */
    private static long dayIndex(Date date) {
        Calendar c = calendar(date);
        return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the second date falls on a calendar day before the first.
     */
    public static boolean isEarlierDay(Date first, Date second) {
        // The argument order is the reverse of isBeforeDay: here the second date is the one
        // tested.
        return dayIndex(second) < dayIndex(first);
    }

    /**
     * True when the second date falls on a calendar day after the first.
     */
    public static boolean isLaterDay(Date first, Date second) {
        return dayIndex(second) > dayIndex(first);
    }

    /**
     * True when the first date falls on a calendar day before the second.
     */
    public static boolean isBeforeDay(Date first, Date second) {
        return dayIndex(first) < dayIndex(second);
    }

    /**
     * True when the first date falls on a calendar day after the second.
     */
    public static boolean isAfterDay(Date first, Date second) {
        return dayIndex(first) > dayIndex(second);
    }

    // ---- months ----

    public static Date toMonthStart(Date date) {
        // Midnight of the 1st, in the device's zone.
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date plusMonths(Date date, int months) {
        Calendar c = calendar(date);
        // Calendar clamps to the month's last day, so 31 January 2024 plus one month is 29
        // February 2024.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date minusMonths(Date date, int months) {
        return plusMonths(date, -months);
    }

    /**
     * One date per month from the month of {@code from} to the month of {@code to}, both included.
     */
    public static List<Date> getMonthsBetween(Date from, Date to) {
        List<Date> months = new ArrayList<>();
        Date month = from;
        // Each entry keeps the day and time of from, not the month start. When from is not before
        // to, the loop is skipped and only from is listed.
        while (!isSameMonth(month, to) && month.before(to)) {
            months.add(month);
            // Clamping carries forward: 31 January 2024 gives 29 February, then 29 March.
            month = plusMonths(month, 1);
        }
        // Always added, so the list is never empty.
        months.add(month);
        return months;
    }

    // ---- week days ----

    /**
     * The locale's first day of the week as an ISO day (Monday 1 to Sunday 7).
     */
    public static int getFirstDayOfWeek() {
        // Calendar numbers Sunday 1 to Saturday 7. For example, Calendar.MONDAY (2) becomes 1 and
        // Calendar.SUNDAY becomes 7.
        int calendarDay = Calendar.getInstance().getFirstDayOfWeek();
        return calendarDay == Calendar.SUNDAY ? 7 : calendarDay - 1;
    }

    /**
     * The date of the day following the given ISO week day in the current week.
     */
    public static LocalDate getDayAfter(int dayOfWeek) {
        // Joda weeks run Monday to Sunday, so Sunday (7) gives next week's Monday.
        return LocalDate.now().withDayOfWeek(dayOfWeek).plusDays(1);
    }

    public static String getDayOfWeekName(int dayOfWeek, String pattern) {
        // dayOfWeek is an ISO day, Monday 1 to Sunday 7; Joda rejects other values.
        return new SimpleDateFormat(pattern, Locale.getDefault())
                .format(LocalDate.now().withDayOfWeek(dayOfWeek).toDate());
    }

    public static String getDayOfWeekName(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static String formatWeekday(Date date) {
        return getDayOfWeekName(date);
    }

    public static String formatDayOfWeek(Date date, String timezone) {
        return format(date, timezone, "EEEE");
    }

    /**
     * The day of the week as a Calendar constant (Calendar.SUNDAY to Calendar.SATURDAY).
     */
    public static int getDayOfWeek(Date date) {
        return calendar(date).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDaysInMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The date spelled out for screen readers, e.g. "Monday, 5 March".
     */
    public static String formatAccessibleDate(Date date) {
        return new SimpleDateFormat("EEEE, " + android.text.format.DateFormat
                .getBestDateTimePattern(Locale.getDefault(), "dMMMM"), Locale.getDefault()).format(date);
    }

    // ---- formatting ----

    private static String format(Date date, String timezone, String pattern) {
        // A new formatter is built per call, because SimpleDateFormat must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A null zone keeps the device zone; an unknown zone id falls back to GMT.
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return format.format(date);
    }

    /**
     * Day and month in the order of the locale, e.g. "d MMM" or "MMM d".
     */
    public static String getDayMonthPattern() {
        return android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "dMMM");
    }

    public static DateFormat getPrescheduledDateTimeFormatter() {
        // "jmm" picks the locale's 12- or 24-hour clock, e.g. "Mon, Mar 5, 2:30 PM" or "Mon, 5
        // Mar, 14:30".
        return new SimpleDateFormat("EEE, " + getDayMonthPattern() + ", "
                + android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "jmm"),
                Locale.getDefault());
    }

    public static DateFormat getContentDescriptionFormat() {
        return new SimpleDateFormat("EEEE, " + android.text.format.DateFormat
                .getBestDateTimePattern(Locale.getDefault(), "dMMMM jmm"), Locale.getDefault());
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDate(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatDate(Date date, String timezone, String pattern) {
        return format(date, timezone, pattern);
    }

    public static String formatDay(Date date) {
        return new SimpleDateFormat("EEE, " + getDayMonthPattern(), Locale.getDefault()).format(date);
    }

    public static String formatDay(long millis) {
        return formatDay(new Date(millis));
    }

    public static String formatPickupDate(long millis) {
        return formatDay(millis);
    }

    public static String formatEndingDate(Date date) {
        return new SimpleDateFormat(getDayMonthPattern() + ", yyyy", Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String formatTime(long millis) {
        return formatTime(new Date(millis));
    }

    public static String formatTime(long millis, String timezone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return format.format(new Date(millis));
    }

    /**
     * The time in the given zone followed by the zone's short name, e.g. "8:05 AM EST".
     */
    public static String formatTimeWithZone(long millis, String timezone) {
        // A null zone means the device zone, as in formatTime.
        TimeZone zone = timezone != null ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault();
        // The daylight or standard name is chosen for that instant, e.g. EDT in July and EST in
        // January for New York.
        return formatTime(millis, timezone) + " "
                + zone.getDisplayName(zone.inDaylightTime(new Date(millis)), TimeZone.SHORT);
    }

    /**
     * The time in the given zone; with the flag set, the day is put before it when it is not today.
     */
    public static String formatTimeWithFlag(Context context, long millis, String timezone,
                                            boolean showDayIfNotToday) {
        String time = formatTime(millis, timezone);
        // Whether it is today is judged in the device's zone, not the given one.
        if (showDayIfNotToday && !DateUtils.isToday(millis)) {
            return DateUtils.formatDateTime(context, millis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH) + ", " + time;
        }
        return time;
    }

    public static String formatTimeOnly(long seconds) {
        // Seconds times 1000, e.g. 1700000000 becomes 1700000000000.
        return formatTime(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static String formatTimeRange(Date start, Date end) {
        return formatTime(start) + " - " + formatTime(end);
    }

    public static String formatTimeRange(long startSeconds, long endSeconds) {
        return formatTimeOnly(startSeconds) + " - " + formatTimeOnly(endSeconds);
    }

    public static String formatWindow(Date start, Date end) {
        return formatTimeRange(start, end);
    }

    public static String formatTimeSlot(long openingSeconds, long closingSeconds) {
        return formatTimeRange(openingSeconds, closingSeconds);
    }

    public static String formatRideDate(long seconds) {
        return formatDay(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static String formatDateTime(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_ALL);
    }

    public static String formatTalkbackDate(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * The middle of two timestamps (in seconds).
     */
    public static long medianTimestamp(long start, long end) {
        // Halving the difference instead of the sum keeps large values from overflowing. Odd gaps
        // round down, so 100 and 161 give 130.
        return start + (end - start) / 2;
    }

    /**
     * Whole minutes from the first timestamp to the second, both in milliseconds.
     */
    public static long getTimeDifference(long from, long to) {
        // Truncates toward zero, so 150000 ms gives 2. A second timestamp before the first gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toMinutes(to - from);
    }
}
