package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factories for unmodifiable maps that keep their entries in the given order; keys and values
 * must not be null and keys must be distinct.
 */
public final class ImmutableMap {

    private ImmutableMap() {
    }

    /**
     * Returns an unmodifiable map of one entry.
     */
    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = new LinkedHashMap<>(2);
        put(map, k1, v1);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an unmodifiable map of four entries in the given order.
     */
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        Map<K, V> map = new LinkedHashMap<>(8);
        put(map, k1, v1);
        put(map, k2, v2);
        put(map, k3, v3);
        put(map, k4, v4);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an unmodifiable map of five entries in the given order.
     */
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        Map<K, V> map = new LinkedHashMap<>(8);
        put(map, k1, v1);
        put(map, k2, v2);
        put(map, k3, v3);
        put(map, k4, v4);
        put(map, k5, v5);
        return Collections.unmodifiableMap(map);
    }

    private static <K, V> void put(Map<K, V> map, K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("null key or value in ImmutableMap.of: " + key + "=" + value);
        }
        if (map.putIfAbsent(key, value) != null) {
            throw new IllegalArgumentException("duplicate key in ImmutableMap.of: " + key);
        }
    }
}
