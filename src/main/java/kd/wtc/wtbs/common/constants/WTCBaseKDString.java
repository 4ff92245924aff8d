package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤单据提示文本
 */
public final class WTCBaseKDString {

    private static final String PROJECT = "wtc-wtbs-common";

    private WTCBaseKDString() {
    }

    /**
     * The change bill has been invalidated and cannot be changed.
     */
    public static String loseEfficacy() {
        return ResManager.loadKDString("该单据已失效，不能变更。", "WTCBaseKDString_0", PROJECT);
    }

    /**
     * Only audited bills can be changed.
     */
    public static String checkBillPass() {
        return ResManager.loadKDString("只有审核通过的单据才能变更。", "WTCBaseKDString_1", PROJECT);
    }

    /**
     * One bill at a time can be changed.
     */
    public static String onlyChangeOne() {
        return ResManager.loadKDString("请选择一张单据进行变更。", "WTCBaseKDString_2", PROJECT);
    }

    /**
     * Bills of the type and their change bills cannot be submitted together.
     */
    public static String submitTips(String billTypeName) {
        return ResManager.loadKDString("{0}单据与其变更单不能同时提交，请分别提交。", "WTCBaseKDString_3", PROJECT, billTypeName);
    }

    /**
     * Bills of the type and their change bills cannot be withdrawn together.
     */
    public static String unSubmitTips(String billTypeName) {
        return ResManager.loadKDString("{0}单据与其变更单不能同时撤销，请分别撤销。", "WTCBaseKDString_4", PROJECT, billTypeName);
    }
}
