package kd.wtc.wtbs.common.components;

/**
 * 移动端选择页面类型（打开方传入的 pagetype）
 */
public enum TypeSelCusStyleEnum {

    /** 出差 */
    BUSITRIP("busitrip"),
    /** 休假 */
    VAAPPLY("vaapply"),
    /** 补签 */
    SUPSIGN("supsign"),
    /** 加班 */
    OT("ot"),
    /** 交通工具 */
    BUSITRAVEL("busitravel");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    /**
     * The page type text.
     */
    public String getEvent() {
        return event;
    }
}
