package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlCfgInfo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 自定义条件控件的页面缓存：场景配置、控件的值与最近请求日期的控件
 */
public final class RuleCusCacheService {

    private static final String CFG_FIELDS =
        "id,wtccontrol,hrcontrol,enable,ruleid,sceneid,defaultrows,onlyoneshowdelete,showvaluetype,operators,assignlogictypes";

    private RuleCusCacheService() {
    }

    /**
     * Whether the scene configuration is in the page cache, loaded for the record's create org.
     */
    public static boolean isUseCfgInited(IFormView view) {
        return view.getPageCache().get(RuleCusControlConstants.CACHE_SCENE_USE_CFG) != null
            && getCachedCreateOrgId(view) == RuleCusControlHelper.getCreateOrgId(view);
    }

    /**
     * Loads the scene configuration of the view's entity into its page cache, with the create
     * org it was loaded for.
     */
    public static void initSceneUseCfg(IFormView view) {
        DynamicObject[] cfgs = new HRBaseServiceHelper(RuleCusControlConstants.ENTITY_CONTROL_CFG)
            .query(CFG_FIELDS, new QFilter("entitynumber", "=", view.getEntityId()).toArray());
        List<Map<String, Object>> rows = new ArrayList<>(cfgs.length);
        for (DynamicObject cfg : cfgs) {
            Map<String, Object> row = new LinkedHashMap<>();
            Arrays.stream(CFG_FIELDS.split(",")).forEach(field -> row.put(field, cfg.get(field)));
            rows.add(row);
        }
        view.getPageCache().put(RuleCusControlConstants.CACHE_SCENE_USE_CFG, JSON.toJSONString(rows));
        view.getPageCache().put(RuleCusControlConstants.CACHE_CREATE_ORG, String.valueOf(RuleCusControlHelper.getCreateOrgId(view)));
    }

    public static List<RuleControlCfgInfo> getSceneUseCfg(IFormView view) {
        String cfgs = view.getPageCache().get(RuleCusControlConstants.CACHE_SCENE_USE_CFG);
        if (cfgs == null) {
            return new ArrayList<>(0);
        }
        return JSON.parseArray(cfgs).stream()
            .map(row -> new RuleControlCfgInfo(((Map<String, Object>) row)))
            .collect(Collectors.toList());
    }

    /**
     * The create org the scene configuration was loaded for; -1 for none.
     */
    static long getCachedCreateOrgId(IFormView view) {
        String orgId = view.getPageCache().get(RuleCusControlConstants.CACHE_CREATE_ORG);
        return orgId == null ? -1L : Long.parseLong(orgId);
    }

    /**
     * The enabled configuration of the control for the retrieval rule, else its configuration for
     * any rule; null when the control has neither.
     */
    public static RuleControlCfgInfo getRuleControlCfgInfo(IFormView view, String wtcControlNumber, String ruleId,
        List<RuleControlCfgInfo> enabledCfgs) {
        List<RuleControlCfgInfo> controlCfgs = enabledCfgs.stream()
            .filter(cfg -> WTCStringUtils.equals(wtcControlNumber, cfg.getWtcControlNumber()))
            .collect(Collectors.toList());
        return controlCfgs.stream()
            .filter(cfg -> WTCStringUtils.isNotEmpty(ruleId) && ruleId.equals(cfg.getRuleId()))
            .findFirst()
            .orElseGet(() -> controlCfgs.stream().filter(cfg -> WTCStringUtils.isEmpty(cfg.getRuleId())).findFirst().orElse(null));
    }

    /**
     * The logic types of the control's configuration in force; null when it has none.
     */
    public static List<String> getCusAssignLogicType(IFormView view, String key) {
        RuleControlCfgInfo cfg = getCfgInForce(view, key);
        if (cfg == null || WTCStringUtils.isEmpty(cfg.getAssignLogicTypes())) {
            return null;
        }
        return Arrays.asList(cfg.getAssignLogicTypes().split(","));
    }

    /**
     * The comparison operators of the control's configuration in force, by value type; null when
     * it has none.
     */
    public static Map<String, List<Map<String, String>>> getCusComparisonOperators(IFormView view, String key) {
        RuleControlCfgInfo cfg = getCfgInForce(view, key);
        if (cfg == null || WTCStringUtils.isEmpty(cfg.getOperators())) {
            return null;
        }
        return JSON.parseObject(cfg.getOperators(), new TypeReference<Map<String, List<Map<String, String>>>>() {
        });
    }

    /**
     * The enabled configuration of the control for the retrieval rule of its condition.
     */
    private static RuleControlCfgInfo getCfgInForce(IFormView view, String key) {
        List<RuleControlCfgInfo> enabledCfgs = getSceneUseCfg(view).stream().filter(RuleControlCfgInfo::isEnable).collect(Collectors.toList());
        return getRuleControlCfgInfo(view, key, RuleCusControlHelper.fetchRuleIdFormExpression(view, key), enabledCfgs);
    }

    public static void cacheInitStatus(IFormView view, String key, boolean inited) {
        view.getPageCache().put(RuleCusControlConstants.CACHE_INIT_STATUS + key, String.valueOf(inited));
    }

    public static void cacheControlValue(IFormView view, String key, String value) {
        view.getPageCache().put(RuleCusControlConstants.CACHE_CONTROL_VALUE + key, value);
    }

    /**
     * The condition the control last sent or was given; null when it has none.
     */
    static String getControlValue(IFormView view, String key) {
        return view.getPageCache().get(RuleCusControlConstants.CACHE_CONTROL_VALUE + key);
    }

    static void removeControlValue(IFormView view, String key) {
        view.getPageCache().remove(RuleCusControlConstants.CACHE_CONTROL_VALUE + key);
    }

    public static void cacheShowDateControlKey(IFormView view, String key) {
        view.getPageCache().put(RuleCusControlConstants.CACHE_SHOW_DATE_CONTROL, key);
    }

    public static String getShowDateControlKey(IFormView view) {
        return view.getPageCache().get(RuleCusControlConstants.CACHE_SHOW_DATE_CONTROL);
    }

    /**
     * Every custom control of the scene configuration, enabled or not.
     */
    public static List<String> getAllControlKey(IFormView view) {
        return getSceneUseCfg(view).stream().map(RuleControlCfgInfo::getWtcControlNumber).distinct().collect(Collectors.toList());
    }
}
