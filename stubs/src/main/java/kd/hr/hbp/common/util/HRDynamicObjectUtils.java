// Stand-in for the host platform's HRDynamicObjectUtils: copies one record's values onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every value but the primary key from the source to the target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValueMap().forEach((key, value) -> {
            if (!"id".equals(key)) {
                target.set(key, value);
            }
        });
    }
}
