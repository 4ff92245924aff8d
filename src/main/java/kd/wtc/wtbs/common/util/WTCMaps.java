package kd.wtc.wtbs.common.util;

import java.util.Map;

/**
 * Null-safe emptiness checks for maps.
 */
public final class WTCMaps {

    private WTCMaps() {
    }

    /**
     * Whether the map is null or has no entries.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Whether the map has at least one entry.
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
