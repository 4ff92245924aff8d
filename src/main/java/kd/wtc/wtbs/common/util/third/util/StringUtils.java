package kd.wtc.wtbs.common.util.third.util;

/**
 * Null-safe character-sequence checks and substring helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Whether the text is null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the text has at least one non-whitespace character.
     */
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Whether both texts have the same characters; two nulls are equal, null and a text are not.
     */
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null || cs1.length() != cs2.length()) {
            return false;
        }
        return cs1.toString().contentEquals(cs2);
    }

    /**
     * Whether the text equals any of the candidates, by {@link #equals(CharSequence, CharSequence)}.
     */
    public static boolean equalsAny(CharSequence cs, CharSequence... candidates) {
        if (candidates != null) {
            for (CharSequence candidate : candidates) {
                if (equals(cs, candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the text starts with the prefix; false when either is null.
     */
    public static boolean startsWith(CharSequence cs, CharSequence prefix) {
        if (cs == null || prefix == null || prefix.length() > cs.length()) {
            return false;
        }
        return cs.toString().startsWith(prefix.toString());
    }

    /**
     * Returns the part after the first occurrence of the separator; "" when the separator is null
     * or not found, and null or "" text is returned as it is.
     */
    public static String substringAfter(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        int pos = str.indexOf(separator);
        return pos < 0 ? "" : str.substring(pos + separator.length());
    }
}
