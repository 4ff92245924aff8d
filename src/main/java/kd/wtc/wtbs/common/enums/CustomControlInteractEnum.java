package kd.wtc.wtbs.common.enums;

/**
 * 自定义控件交互事件
 */
public enum CustomControlInteractEnum {

    /** 初始化 */
    INIT("init"),
    /** 设置选中日期 */
    DATE_DATA("dateData");

    private final String event;

    CustomControlInteractEnum(String event) {
        this.event = event;
    }

    /**
     * The event name the control understands.
     */
    public String getEvent() {
        return event;
    }
}
