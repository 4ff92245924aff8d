package kd.wtc.wtbs.business.rulecontrol;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;

/**
 * 一个自定义条件控件的条件：读写其条件JSON、日期与页面状态
 */
public final class RuleConditionService {

    private final String controlKey;
    private IFormView view;

    private RuleConditionService(String controlKey) {
        this.controlKey = controlKey;
    }

    public static RuleConditionService getInstance(String controlKey) {
        return new RuleConditionService(controlKey);
    }

    public RuleConditionService setView(IFormView view) {
        this.view = view;
        return this;
    }

    /**
     * The condition JSON the control holds: what it last sent or was given, else the record's
     * field of the control's key.
     */
    public String getValue() {
        String value = RuleCusCacheService.getControlValue(view, controlKey);
        DynamicObject data = view.getModel().getDataEntity();
        if (value == null && data.containsProperty(controlKey)) {
            value = data.getString(controlKey);
        }
        return value;
    }

    /**
     * Gives the control a condition, with the field paths of setReplaceText replaced.
     */
    public void setValue(String conditionJson) {
        String value = conditionJson;
        String replaceText = view.getPageCache().get(RuleCusControlConstants.CACHE_REPLACE_TEXT + controlKey);
        if (value != null && replaceText != null) {
            Map<String, String> replaceMap = JSON.parseObject(replaceText, new TypeReference<Map<String, String>>() {
            });
            for (Map.Entry<String, String> replace : replaceMap.entrySet()) {
                value = value.replace(replace.getKey(), replace.getValue());
            }
        }
        RuleCusCacheService.cacheControlValue(view, controlKey, value);
        RuleCusControlService.updateControlData(view, controlKey, "value", RuleCusControlHelper.convertDisplayData2Locale(value));
    }

    /**
     * Field paths to replace in the conditions the control is given (old path to new path).
     */
    public void setReplaceText(Map<String, String> replaceText) {
        view.getPageCache().put(RuleCusControlConstants.CACHE_REPLACE_TEXT + controlKey, JSON.toJSONString(replaceText));
    }

    /**
     * The date (yyyy-MM-dd) the control shows.
     */
    public void setDate(String date) {
        RuleCusControlService.updateControlData(view, controlKey, "date", date);
    }

    public void setPageState(String pageState) {
        RuleCusControlService.updateControlData(view, controlKey, "pageState", pageState);
    }

    public void clear() {
        RuleCusCacheService.removeControlValue(view, controlKey);
        RuleCusControlService.updateControlData(view, controlKey, "value", null);
    }
}
