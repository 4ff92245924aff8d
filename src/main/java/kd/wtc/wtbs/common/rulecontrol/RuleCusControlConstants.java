package kd.wtc.wtbs.common.rulecontrol;

/**
 * 自定义条件规则控件常量：场景配置实体与页面缓存的键
 */
public interface RuleCusControlConstants {

    /**
     * The scene configuration: which custom control replaces which condition control, per entity.
     */
    String ENTITY_CONTROL_CFG = "wtbs_rulecontrolcfg";

    /**
     * The input parameters of the condition scenes.
     */
    String ENTITY_SCENE_INPUT_PARAM = "wtbs_sceneinputparam";

    String CACHE_SCENE_USE_CFG = "ruleCusSceneUseCfg";

    String CACHE_CREATE_ORG = "ruleCusCreateOrg";

    String CACHE_CONTROL_VALUE = "ruleCusValue_";

    String CACHE_REPLACE_TEXT = "ruleCusReplaceText_";

    String CACHE_INIT_STATUS = "ruleCusInited_";

    String CACHE_SHOW_DATE_CONTROL = "ruleCusShowDateControl";
}
