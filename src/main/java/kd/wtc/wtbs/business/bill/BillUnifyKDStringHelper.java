package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据统一提示文本
 */
public final class BillUnifyKDStringHelper {

    private BillUnifyKDStringHelper() {
    }

    /**
     * The bill of that type has already been changed and cannot be changed again.
     */
    public static String changeRepeat(String billDisplayName) {
        return ResManager.loadKDString("该{0}已存在变更单，不能重复变更。", "BillUnifyKDStringHelper_0", "wtc-wtbs-business", billDisplayName);
    }
}
