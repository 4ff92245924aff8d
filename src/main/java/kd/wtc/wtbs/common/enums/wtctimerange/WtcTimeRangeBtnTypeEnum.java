package kd.wtc.wtbs.common.enums.wtctimerange;

/**
 * 申请时间方式：上半天、下半天、全天、自定义时间；代码与时间方式 "0" 至 "3" 相同
 */
public enum WtcTimeRangeBtnTypeEnum {

    /** 上半天 */
    HALF_UP(0),
    /** 下半天 */
    HALF_DOWN(1),
    /** 全天 */
    DAY(2),
    /** 自定义 */
    CUSTOM(3);

    private final int code;

    WtcTimeRangeBtnTypeEnum(int code) {
        this.code = code;
    }

    /**
     * The type of a code; null for an unknown one.
     */
    public static WtcTimeRangeBtnTypeEnum getEnumByCode(Integer code) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (code != null && type.code == code) {
                return type;
            }
        }
        return null;
    }
}
