package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date display in the user's date format; no per-user format settings exist here, so the user
 * format is always "yyyy-MM-dd".
 */
public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    /**
     * Returns a new format for the current user's date format. No user settings exist here, so
     * it is always the plain "yyyy-MM-dd" in the system time zone.
     */
    public static SimpleDateFormat getUserSimpleDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(USER_DATE_FORMAT);
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    /**
     * Formats the date in the system time zone with the user's date format, which here is always
     * the plain "yyyy-MM-dd" (no user settings exist).
     */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return getUserSimpleDateFormat().format(date);
    }
}
