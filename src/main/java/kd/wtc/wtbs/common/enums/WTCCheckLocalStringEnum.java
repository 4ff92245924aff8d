/*
 * Holds check tips as multi-language bridges, and each tip is loaded in the current language when
 * getTips is called, so the text follows the caller's language.
 */
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤校验提示信息
 */
public enum WTCCheckLocalStringEnum {

    /**
     * 类全名格式不正确
     */
    CLASSPATH_TIPS(new MultiLangEnumBridge("类全名格式不正确，请输入如 kd.wtc.Demo 的类全名。", "WTCCheckLocalStringEnum_0", "wtc-wtbs-common"));

    private final MultiLangEnumBridge tips;

    WTCCheckLocalStringEnum(MultiLangEnumBridge tips) {
        this.tips = tips;
    }

    /**
     * The tip in the current language.
     */
    public String getTips() {
        return tips.loadKDString();
    }
}
