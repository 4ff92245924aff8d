package kd.wtc.wtbs.common.enums;

/**
 * 单据变更：单据已变更的标识字段及其取值
 */
public enum WTCBillChangeEnum {

    /** 批量休假 */
    BATCHVA,
    /** 批量加班 */
    BATCHOT,
    /** 批量出差 */
    BATCHBUSI;

    /**
     * The field that tells a bill already has a change bill.
     */
    public String getFILTER() {
        return "ishavechange";
    }

    /**
     * The value of that field when it has.
     */
    public Object getVALUE() {
        return Boolean.TRUE;
    }
}
