package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing, formatting and conversion in the system default time zone.
 */
public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /**
     * Parses the whole text with the pattern, strictly (no lenient roll-over, no trailing text).
     *
     * @throws ParseException when the text is null or does not match the pattern
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("Date text is null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            int offset = date == null ? position.getErrorIndex() : position.getIndex();
            throw new ParseException("Unparseable date: \"" + text + "\" for pattern " + pattern, offset);
        }
        return date;
    }

    /**
     * Parses the text with the pattern like {@link #parseDate}, but gives null for null or
     * unparseable text instead of throwing.
     */
    public static Date str2Date(String text, String pattern) {
        try {
            return parseDate(text, pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats the date with the pattern; a null date gives null.
     */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Returns the start (00:00:00.000) of the date's day.
     */
    public static Date getZeroDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Converts the local date-time to a Date in the system default time zone.
     */
    public static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
