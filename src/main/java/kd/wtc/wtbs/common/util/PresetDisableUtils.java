package kd.wtc.wtbs.common.util;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 预置数据禁用校验：哪些操作、哪些实体的预置数据不允许禁用
 */
public final class PresetDisableUtils {

    /**
     * The entities whose preset data may not be disabled (field "entity").
     */
    private static final HRBaseServiceHelper PRESET_DISABLE_SERVICE = new HRBaseServiceHelper("wtbs_presetdisable");

    private PresetDisableUtils() {
    }

    /**
     * Whether the operation disables data.
     */
    public static boolean checkContainsOp(String operationKey) {
        return "disable".equals(operationKey);
    }

    /**
     * Whether the entity's preset data may not be disabled.
     */
    public static boolean checkContainsMD(String entityNumber) {
        return PRESET_DISABLE_SERVICE.query("entity", new QFilter("entity", "=", entityNumber).toArray()).length > 0;
    }
}
