package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

/**
 * Factories for mutable array lists.
 */
public final class Lists {

    private Lists() {
    }

    /**
     * Returns a new mutable list holding the given elements in order.
     */
    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements.length);
        for (E element : elements) {
            list.add(element);
        }
        return list;
    }

    /**
     * Returns a new empty mutable list sized for the expected number of elements.
     */
    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return new ArrayList<>(expectedSize);
    }
}
