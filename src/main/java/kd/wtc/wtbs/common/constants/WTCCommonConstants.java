package kd.wtc.wtbs.common.constants;

import java.util.Set;

import kd.wtc.wtbs.common.util.third.collect.ImmutableSet;

/**
 * 考勤通用常量
 */
public final class WTCCommonConstants {

    /**
     * The operations after which a history record's summary and bill status are refreshed.
     */
    public static final Set<String> opList = ImmutableSet.of("save", "submit", "unsubmit", "audit", "unaudit",
        "submitandaudit", "change", "confirmchange", "disable", "enable");

    private WTCCommonConstants() {
    }
}
