// Stand-in for the host platform's HisModelTypeEnum: how many versions of a history-model record may be in effect.
package kd.hr.hbp.common.constants.history;

public enum HisModelTypeEnum {
    ONLY_ONE_EFFECT_VERSION, MULTI_EFFECT_VERSION
}
