package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 历史模型服务
 */
public final class WTCHisService {

    private WTCHisService() {
    }

    /**
     * Whether the record is locked for editing: the form is open in view status.
     */
    public static boolean isLock(IFormView view) {
        return OperationStatus.VIEW == view.getFormShowParameter().getStatus();
    }
}
