package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数值校验工具
 */
public final class WtcNumericalUtil {

    private WtcNumericalUtil() {
    }

    /**
     * Checks that a value lies in the range from min to max; each end is closed when its contain flag
     * is true and open otherwise, and a null end is unbounded. Returns "" when the value (or a null
     * value) passes, else the message naming the range, e.g. "[0,24)", prefixed with the given name.
     */
    public static String verifyIllegalNum(BigDecimal min, BigDecimal max, boolean containMin, boolean containMax,
                                          BigDecimal verifyVal, String name) {
        if (verifyVal == null) {
            return "";
        }
        boolean belowMin = min != null && (containMin ? verifyVal.compareTo(min) < 0 : verifyVal.compareTo(min) <= 0);
        boolean aboveMax = max != null && (containMax ? verifyVal.compareTo(max) > 0 : verifyVal.compareTo(max) >= 0);
        if (!belowMin && !aboveMax) {
            return "";
        }
        String range = (containMin ? "[" : "(") + (min == null ? "" : min.toPlainString()) + ","
            + (max == null ? "" : max.toPlainString()) + (containMax ? "]" : ")");
        return name + ResManager.loadKDString("请输入{0}范围内的数值。", "WtcNumericalUtil_0", "wtc-wtbs-business", range);
    }
}
