package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Factories for unmodifiable sets that keep their elements in the given order.
 */
public final class ImmutableSet {

    private ImmutableSet() {
    }

    /**
     * Returns an unmodifiable set of the elements in the given order; repeated elements are kept
     * once, and null elements are rejected.
     */
    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        Set<E> set = new LinkedHashSet<>();
        for (E element : elements) {
            set.add(Objects.requireNonNull(element, "null element in ImmutableSet.of"));
        }
        return Collections.unmodifiableSet(set);
    }
}
