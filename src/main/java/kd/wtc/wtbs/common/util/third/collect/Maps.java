package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

/**
 * Factories for mutable hash maps.
 */
public final class Maps {

    private Maps() {
    }

    /**
     * Returns a new empty mutable map.
     */
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    /**
     * Returns a new empty mutable map that holds the expected number of entries without
     * resizing.
     */
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>((int) (expectedSize / 0.75f) + 1);
    }
}
