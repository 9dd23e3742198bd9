/*
 * Date helpers built on SimpleDateFormat with the default locale. The format and dateTimeFormat
 * overloads all funnel into one format(String, Date). calendarWithoutTime gives local midnight
 * today, and parseDate is the inverse of format for a given pattern.
 */
package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Dates {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private Dates() {
    }

    public static String format(String pattern, Date date) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(String pattern, Calendar calendar) {
        return format(pattern, calendar.getTime());
    }

    /** Millis as "yyyy-MM-dd HH:mm:ss". */
    public static String dateTimeFormat(long millis) {
        return format(DATE_TIME, new Date(millis));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String dateTimeFormat() {
        return dateTimeFormat(System.currentTimeMillis());
    }

    /** Today at 00:00:00.000. */
    public static Calendar calendarWithoutTime() {
        // Calendar.getInstance uses the default time zone, so the result is midnight in local
        // time, not UTC.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Date parseDate(String value, String pattern) throws ParseException {
        if (value == null) {
            // Null input is reported as a ParseException at offset 0, so callers handle a single
            // exception type.
            throw new ParseException("null date", 0);
        }
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing. Text left after a parsed prefix is ignored.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
    }
}
