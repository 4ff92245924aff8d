/*
 * Blocks save and submit style operations on bills that carry an attfile field until a person has
 * been chosen. Callers invoke verifyAttFileExist from beforeDoOperation and can stop their own
 * handling when it returns false.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;

/**
 * @Description 考勤通用单据工具
 */
public class WTCBaseBillCommon {

    /**
     * 需要校验人员标识的操作
     */
    private static final Set<String> CHECK_ATT_FILE_OP = ImmutableSetUtil.of("save", "submit", "submiteffect");

    /**
     * 校验操作时，当前单据中人员标识字段是否存在值。
     * @param args 操作事件。
     * @param iFormView 单据视图。
     * @return true：存在值，校验通过；false:不存在值，校验不通过。
     */
    public static boolean verifyAttFileExist(BeforeDoOperationEventArgs args, IFormView iFormView) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Other operations, such as audit, pass even when attfile is empty; only a null value
        // fails the check.
        if (CHECK_ATT_FILE_OP.contains(operateKey) && iFormView.getModel().getValue("attfile") == null) {
            iFormView.showTipNotification(ResManager.loadKDString("请先选择人员。", "WTCBaseBillCommon_0", "wtc-wtbs-formplugin", new Object[0]));
            // Cancelling the args is what aborts the operation; the return value only informs the
            // caller.
            args.setCancel(true);
            return false;
        }
        return true;
    }
}
