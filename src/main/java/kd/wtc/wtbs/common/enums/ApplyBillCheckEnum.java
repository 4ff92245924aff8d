package kd.wtc.wtbs.common.enums;

/**
 * 申请单校验类别
 */
public enum ApplyBillCheckEnum {

    /** 出差 */
    BUSTRIP,
    /** 休假 */
    VACATION
}
