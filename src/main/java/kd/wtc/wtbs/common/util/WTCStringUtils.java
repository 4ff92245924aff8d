package kd.wtc.wtbs.common.util;

/**
 * Null-safe string checks and joins used by the form plug-ins.
 */
public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    /**
     * Whether the string is null or has no characters; a blank string is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Whether the string has at least one character.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether both strings are equal; two nulls are equal, null and a string are not.
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Joins the parts with "," and no spaces, e.g. {"mid", "ischange"} gives "mid,ischange".
     */
    public static String joinOnComma(String[] parts) {
        return String.join(",", parts);
    }
}
