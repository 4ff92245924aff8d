package kd.wtc.wtbs.common.util;

import java.util.Optional;

/**
 * Index access that gives an empty result instead of throwing.
 */
public final class WTCCollectionIndexUtil {

    private WTCCollectionIndexUtil() {
    }

    /**
     * Returns the element at the index; empty when the array is null, the index is out of range
     * or the element is null.
     */
    public static <T> Optional<T> getEleFromArr(T[] arr, int index) {
        if (arr == null || index < 0 || index >= arr.length) {
            return Optional.empty();
        }
        return Optional.ofNullable(arr[index]);
    }
}
