package kd.wtc.wtbs.common.enums;

/**
 * 历史数据状态
 */
public enum HisDataStatus {

    /** 暂存 */
    SAVE("-3"),
    /** 已删除 */
    DELETE("-2"),
    /** 待生效 */
    SCHEDULE_EFFECTIVE("0"),
    /** 生效中 */
    EFFECTIVE("1"),
    /** Any other code, or none. */
    UNKNOWN("");

    private final String code;

    HisDataStatus(String code) {
        this.code = code;
    }

    /**
     * The status of a code; UNKNOWN for null or an unlisted code.
     */
    public static HisDataStatus from(String code) {
        for (HisDataStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
