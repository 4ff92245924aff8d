package kd.wtc.wtbs.common.util.third.util;

/**
 * Null-safe array checks.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Whether the array is null or has no elements.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
