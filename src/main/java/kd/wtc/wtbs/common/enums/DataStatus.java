package kd.wtc.wtbs.common.enums;

/**
 * 数据审核状态
 */
public enum DataStatus {

    /** 暂存 */
    SAVE("A"),
    /** 已提交 */
    SUBMIT("B"),
    /** 已审核 */
    AUDIT("C"),
    /** Any other code, or none. */
    UNKNOWN("");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    /**
     * The status of a code; UNKNOWN for null or an unlisted code.
     */
    public static DataStatus from(String code) {
        for (DataStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
