/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" strings, compares two instants by
 * calendar day, week or month, and builds display titles such as today, yesterday or a formatted
 * date. The parsing helpers return 0 on bad input, and the title methods compare against the
 * current time through the day checks. convertDateToWhen measures the distance from now in several
 * units at once and stores them in a When, whose getTrimValue picks the largest nonzero unit as a
 * T. Calendar work uses the device's default time zone and locale unless a method sets otherwise.
 */
package beta.framework.android.util;

import android.content.Context;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final long MILLIS_IN_SECOND = 1000;
    public static final long MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;
    public static final long MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
    public static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;

    public static final long DAYS_IN_WEEK = 7;
    /**
     * Fixed 30-day month used by convertDateToWhen, so its month count is a count of 30-day spans
     * rather than calendar months.
     */
    public static final long DAYS_IN_MONTH = 30;
    public static final long DAYS_IN_YEAR = 365;

    public static String convertUTCTimeToHoursMinutes(long milliseconds) {
        // Formats in the device's default time zone; the input is epoch millis, which carry no
        // zone.
        return new SimpleDateFormat("HH:mm", LocaleUtils.getLocale()).format(new Date(milliseconds));
    }

    public static long convertUTCTimeToLocalMillis(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The string is read as UTC, so the resulting millis are an absolute instant.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        long milliseconds = 0;
        // Null, empty or unparseable input gives 0.
        if (dateString != null && !dateString.isEmpty()) {
            try {
                milliseconds = inputFormat.parse(dateString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return milliseconds;
    }


    /**
     * Reformats a UTC string in the device's zone with the same pattern, so "... 10:00:00" becomes
     * "... 12:00:00" at UTC+2; null, empty or unparseable input is returned unchanged.
     */
    public static String convertUTCTimeToLocal(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        if (dateString != null && !dateString.isEmpty()) {
            try {
                date = inputFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                return dateString;
            }
        } else {
            return dateString;
        }
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.getLocale());
        return localFormat.format(date);
    }

    public static String convertMillisToDate(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.getLocale()).format(new Date(milliseconds));
    }

    public static long convertDateToMillis(String dateString) {
        // Reads the string in the device's zone, unlike convertUTCTimeToLocalMillis; a parse
        // failure falls through and returns 0.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.getLocale());
        long milliseconds = 0;
        if (dateString != null && !dateString.isEmpty()) {
            try {
                milliseconds = inputFormat.parse(dateString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return milliseconds;
    }

    /**
     * Adds a day to timeMillisTo and checks that it lands on timeMillisFrom's calendar day, so it
     * is true when "to" is the day before "from". From Tuesday 09:00 and to Monday 23:00, the
     * shifted time is Tuesday 23:00, so the result is true. Calendar.add carries over the end of a
     * year.
     */
    public static boolean checkIfPrevDay(long timeMillisFrom, long timeMillisTo) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTimeInMillis(timeMillisFrom);

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTimeInMillis(timeMillisTo);
        calendarTo.add(Calendar.DAY_OF_YEAR, 1);

        return calendarFrom.get(Calendar.YEAR) == calendarTo.get(Calendar.YEAR) &&
                (calendarFrom.get(Calendar.DAY_OF_YEAR) == calendarTo.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Same day means the same year and day-of-year in the default time zone.
     */
    public static boolean checkIfSameDay(long timeMillisFrom, long timeMillisTo) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTimeInMillis(timeMillisFrom);

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTimeInMillis(timeMillisTo);

        return calendarFrom.get(Calendar.YEAR) == calendarTo.get(Calendar.YEAR) &&
                (calendarFrom.get(Calendar.DAY_OF_YEAR) == calendarTo.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean checkIfSameWeek(long timeMillisFrom, long timeMillisTo) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTimeInMillis(timeMillisFrom);

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTimeInMillis(timeMillisTo);

        // Using weekYear rather than YEAR keeps a week that spans the new year together: a
        // late-December day and an early-January day both in week 1 get the same year. Week starts
        // follow the default locale.
        return weekYear(calendarFrom) == weekYear(calendarTo) &&
                (calendarFrom.get(Calendar.WEEK_OF_YEAR) == calendarTo.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * The year that the calendar's week belongs to: late December days in week 1 count for the
     * next year, and early January days in week 52 or 53 for the previous one (as
     * Calendar.getWeekYear, which needs API 24).
     */
    private static int weekYear(Calendar calendar) {
        int week = calendar.get(Calendar.WEEK_OF_YEAR), month = calendar.get(Calendar.MONTH);
        return calendar.get(Calendar.YEAR) + (month == Calendar.DECEMBER && week == 1 ? 1 : 0)
                - (month == Calendar.JANUARY && week >= 52 ? 1 : 0);
    }

    public static boolean checkIfSameMonth(long timeMillisFrom, long timeMillisTo) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTimeInMillis(timeMillisFrom);

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTimeInMillis(timeMillisTo);

        return calendarFrom.get(Calendar.YEAR) == calendarTo.get(Calendar.YEAR) &&
                (calendarFrom.get(Calendar.MONTH) == calendarTo.get(Calendar.MONTH));
    }

    /**
     * Uses FrameworkLoader's context for the string resources.
     */
    public static String createWhenTitle(String utcTime, boolean isUTC) {
        return createWhenTitle(FrameworkLoader.getContext(), utcTime, isUTC);
    }

    public static String createWhenTitle(Context context, String timeString, boolean isUTC) {
        // Strings that GeneralUtils.isNullOrEmpty flags are returned unchanged.
        if (GeneralUtils.isNullOrEmpty(timeString)) {
            return timeString;
        }

        // isUTC picks the parser; an unparseable string becomes 0 and is then shown as the
        // formatted epoch date.
        long millisAdded = isUTC ? convertUTCTimeToLocalMillis(timeString) : convertDateToMillis(timeString);
        long millisToday = System.currentTimeMillis();

        // Same day is checked first; yesterday means the calendar day before now, and anything
        // else, including later days, is shown as a date.
        if (checkIfSameDay(millisAdded, millisToday)) {
            return context.getResources().getString(R.string.today);
        } else if (checkIfPrevDay(millisToday, millisAdded)) {
            return context.getResources().getString(R.string.yesterday);
        } else {
            // Full month name in the locale from LocaleUtils, in the default zone.
            return new SimpleDateFormat("dd MMMM yyyy", LocaleUtils.getLocale()).format(new Date(millisAdded));
        }
    }

    public static String createWhenTitle(long timeMillisFrom) {
        return createWhenTitle(FrameworkLoader.getContext(), timeMillisFrom);
    }

    /**
     * Same rules as the string version, taking the instant directly.
     */
    public static String createWhenTitle(Context context, long timeMillisFrom) {
        long millisToday = System.currentTimeMillis();

        if (checkIfSameDay(timeMillisFrom, millisToday)) {
            return context.getResources().getString(R.string.today);
        } else if (checkIfPrevDay(millisToday, timeMillisFrom)) {
            return context.getResources().getString(R.string.yesterday);
        } else {
            return new SimpleDateFormat("dd MMMM yyyy", LocaleUtils.getLocale()).format(new Date(timeMillisFrom));
        }
    }

    public static String createWhenTitleMonth(long timeMillisFrom) {
        // Month name and year only.
        return new SimpleDateFormat("MMMM yyyy", LocaleUtils.getLocale()).format(new Date(timeMillisFrom));
    }

    public static String createWhenTitleWeek(long timeMillisFrom) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillisFrom);
        // Locale.ENGLISH keeps the digits ASCII. The result is the year the week belongs to,
        // ". Week ", then the week number.
        return String.format(Locale.ENGLISH, "%d. Week %d", weekYear(calendar), calendar.get(Calendar.WEEK_OF_YEAR));
    }

    public static When convertDateToWhen(long millis) {
        When when = new When();
        // The difference is signed: positive for a future instant, negative for a past one.
        millis -= System.currentTimeMillis();

        // about 365.24 days
        long years = millis / 31556735156L;
        // Each unit divides the whole difference on its own, not a remainder, truncating toward
        // zero. 90 minutes ahead gives 5400 seconds, 90 minutes, 1 hour and 0 days; 90 minutes ago
        // gives -1 hour.
        long months = millis / (MILLIS_IN_MINUTE * 60 * 24 * DAYS_IN_MONTH);
        long days = millis / (MILLIS_IN_MINUTE * 60 * 24);
        long hours = millis / MILLIS_IN_MINUTE / 60;
        long minutes = millis / MILLIS_IN_MINUTE;
        long seconds = millis / MILLIS_IN_SECOND;

        when.values.put(When.TimeFormat.MILLIS, millis);
        when.values.put(When.TimeFormat.SECONDS, seconds);
        when.values.put(When.TimeFormat.MINUTES, minutes);
        when.values.put(When.TimeFormat.HOURS, hours);
        when.values.put(When.TimeFormat.DAYS, days);
        when.values.put(When.TimeFormat.MONTHS, months);
        when.values.put(When.TimeFormat.YEARS, years);

        return when;
    }

    /**
     * Holds the signed difference from convertDateToWhen in every unit at once, keyed by
     * TimeFormat.
     */
    public static class When {
        public enum TimeFormat {
            MILLIS,
            SECONDS,
            MINUTES,
            HOURS,
            DAYS,
            MONTHS,
            YEARS;

            /**
             * Returns a new array on each call, so callers may change it freely.
             */
            public static TimeFormat[] getDescending() {
                return new TimeFormat[]{
                        TimeFormat.YEARS,
                        TimeFormat.MONTHS,
                        TimeFormat.DAYS,
                        TimeFormat.HOURS,
                        TimeFormat.MINUTES,
                        TimeFormat.SECONDS,
                        TimeFormat.MILLIS,
                };
            }

            public static TimeFormat[] getAscending() {
                return new TimeFormat[]{
                        TimeFormat.MILLIS,
                        TimeFormat.SECONDS,
                        TimeFormat.MINUTES,
                        TimeFormat.HOURS,
                        TimeFormat.DAYS,
                        TimeFormat.MONTHS,
                        TimeFormat.YEARS,
                };
            }
        }

        /**
         * Public and mutable; a unit that was never put reads back as 0 through getValue.
         */
        public final HashMap<TimeFormat, Long> values;

        public When() {
            this.values = new HashMap<>();
        }

        public long getValue(TimeFormat timeFormat) {
            // The check avoids unboxing a missing entry's null into a NullPointerException.
            if (!values.containsKey(timeFormat)) {
                return 0;
            }

            return values.get(timeFormat);
        }

        public long getValueUnsigned(TimeFormat timeFormat) {
            return Math.abs(getValue(timeFormat));
        }

        /**
         * Walks the units from YEARS down and returns the first nonzero one, so 90 minutes ahead
         * gives T(1, HOURS); if all are zero it returns T(0, MILLIS).
         */
        public T getTrimValue() {
            TimeFormat timeFormat = TimeFormat.MILLIS;
            long value = 0;

            for (TimeFormat format : TimeFormat.getDescending()) {
                value = getValue(format);

                if (value != 0) {
                    timeFormat = format;
                    break;
                }
            }

            return new T(value, timeFormat);
        }

        /**
         * A non-static inner class, so building one outside When needs an instance, as in when.new
         * T(...).
         */
        public class T {
            protected final long value;
            protected final TimeFormat timeFormat;

            public T(long value, TimeFormat timeFormat) {
                this.value = value;
                this.timeFormat = timeFormat;
            }

            public long getValueUnsigned() {
                return Math.abs(value);
            }

            public long getValue() {
                return this.value;
            }

            public TimeFormat getTimeFormat() {
                return this.timeFormat;
            }

            public boolean isPast() {
                // Negative means the instant was before the time convertDateToWhen ran.
                return (value < 0);
            }
        }
    }


}
