package kd.wtc.wtbs.business.rulecontrol;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 自定义条件控件的辅助方法
 */
public final class RuleCusControlHelper {

    private RuleCusControlHelper() {
    }

    /**
     * The record's create org; -1 when the record has none.
     */
    public static long getCreateOrgId(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        if (!data.containsProperty("createorg") || data.getDynamicObject("createorg") == null) {
            return -1L;
        }
        return data.getLong("createorg.id");
    }

    /**
     * The retrieval rule of the control's condition; null when it has no condition.
     */
    public static String fetchRuleIdFormExpression(IFormView view, String wtcControlNumber) {
        String value = RuleConditionService.getInstance(wtcControlNumber).setView(view).getValue();
        if (WTCStringUtils.isEmpty(value)) {
            return null;
        }
        return SerializationUtils.fromJsonString(value, AccessDto.class).getRuleId();
    }

    /**
     * The condition as the control shows it; null for none.
     */
    public static Object convertDisplayData2Locale(String conditionJson) {
        return WTCStringUtils.isEmpty(conditionJson) ? null : JSON.parse(conditionJson);
    }

    /**
     * Whether a configuration loaded for the view has been deleted since, or the record's create
     * org is not the one it was loaded for.
     */
    public static boolean checkRetrievalRuleDeletedOrOrgChanged(IFormView view) {
        List<RuleControlCfgInfo> cfgs = RuleCusCacheService.getSceneUseCfg(view);
        HRBaseServiceHelper cfgService = new HRBaseServiceHelper(RuleCusControlConstants.ENTITY_CONTROL_CFG);
        boolean ruleDeleted = cfgs.stream().anyMatch(cfg -> !cfgService.isExists(cfg.getId()));
        return ruleDeleted || RuleCusCacheService.getCachedCreateOrgId(view) != getCreateOrgId(view);
    }
}
