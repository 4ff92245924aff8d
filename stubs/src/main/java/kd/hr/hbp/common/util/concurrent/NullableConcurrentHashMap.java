// Stand-in for the host platform's NullableConcurrentHashMap: a thread-safe map that takes null keys and values.
package kd.hr.hbp.common.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NullableConcurrentHashMap<K, V> extends java.util.AbstractMap<K, V> {

    private final Map<K, V> map;

    public NullableConcurrentHashMap(int initialCapacity) {
        map = Collections.synchronizedMap(new HashMap<>(initialCapacity));
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public java.util.Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
