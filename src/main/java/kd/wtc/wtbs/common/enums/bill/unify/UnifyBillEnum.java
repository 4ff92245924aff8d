package kd.wtc.wtbs.common.enums.bill.unify;

/**
 * 统一单据类别
 */
public enum UnifyBillEnum {

    /** 出差 */
    TP
}
