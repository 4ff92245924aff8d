package kd.wtc.wtbs.common.util;

/**
 * An immutable key-value pair.
 */
public final class Tuple<K, V> {

    private final K key;

    private final V value;

    /**
     * Creates the pair; either side may be null.
     */
    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Creates the pair; either side may be null.
     */
    public static <K, V> Tuple<K, V> of(K key, V value) {
        return new Tuple<>(key, value);
    }

    /**
     * Returns the first item.
     */
    public K getKey() {
        return key;
    }

    /**
     * Returns the second item.
     */
    public V getValue() {
        return value;
    }
}
