package kd.wtc.wtbs.common.util;

/**
 * Holder of small tuple types whose items are read as fields.
 */
public final class Tuples {

    private Tuples() {
    }

    /**
     * An immutable pair whose items are the public fields item1 and item2.
     */
    public static final class Tuple2<T1, T2> {

        /**
         * The first item.
         */
        public final T1 item1;

        /**
         * The second item.
         */
        public final T2 item2;

        /**
         * Creates the pair; either item may be null.
         */
        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }
    }
}
