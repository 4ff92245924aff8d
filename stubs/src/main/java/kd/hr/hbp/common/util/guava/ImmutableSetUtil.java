// Stand-in for the host platform's ImmutableSetUtil.
package kd.hr.hbp.common.util.guava;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ImmutableSetUtil {

    private ImmutableSetUtil() {
    }

    /** An unmodifiable set of the elements, in order. */
    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        Set<E> set = new LinkedHashSet<>();
        Collections.addAll(set, elements);
        return Collections.unmodifiableSet(set);
    }
}
