/*
 * Holds common messages as multi-language bridges; load resolves the text in the current language
 * on every call, with no placeholders filled.
 */
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤通用提示信息
 */
public enum WTCCommonMessages {

    /**
     * 值不能为空
     */
    NON_NULL(new MultiLangEnumBridge("值不能为空。", "WTCCommonMessages_0", "wtc-wtbs-common"));

    private final MultiLangEnumBridge message;

    WTCCommonMessages(MultiLangEnumBridge message) {
        this.message = message;
    }

    /**
     * The message in the current language.
     */
    public String load() {
        return message.loadKDString();
    }
}
