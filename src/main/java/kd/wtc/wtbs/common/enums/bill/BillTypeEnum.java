package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据类型名称
 */
public enum BillTypeEnum {

    /** 出差单 */
    EVECTIONBILL;

    /**
     * The name of the bill type.
     */
    public String getBillName() {
        return ResManager.loadKDString("出差", "BillTypeEnum_0", "wtc-wtbs-common");
    }
}
