package kd.wtc.wtbs.common.enums;

/**
 * 数据使用状态
 */
public enum DataEnable {

    /** 可用 */
    ENABLED("1"),
    /** 禁用 */
    DISABLED("0"),
    /** Any other code, or none. */
    UNKNOWN("");

    private final String code;

    DataEnable(String code) {
        this.code = code;
    }

    /**
     * The state of a code; UNKNOWN for null or an unlisted code.
     */
    public static DataEnable from(String code) {
        for (DataEnable enable : values()) {
            if (enable.code.equals(code)) {
                return enable;
            }
        }
        return UNKNOWN;
    }
}
