package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

/**
 * Factories for mutable hash sets.
 */
public final class Sets {

    private Sets() {
    }

    /**
     * Returns a new mutable set holding the given elements; none gives an empty set.
     */
    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>();
        for (E element : elements) {
            set.add(element);
        }
        return set;
    }
}
