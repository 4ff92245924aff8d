/*
 * Base bill plugin that adjusts a bill after data binding and around its operations. After binding
 * it hides the workflow tab when the bill is opened from workflow and refreshes the summary panel.
 * For a bill in AP status opened in add-new or edit mode, it also switches the form into audit
 * mode. Before each operation it records the current billstatus in the page cache, and after a
 * successful operation it refreshes the summary again. Subclasses may override setSummary; its
 * returned string is ignored at every call site here.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;

public class WTCBaseBillControlPlugin extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 工作流中隐藏【工作流】页签
        boolean sourceWF = BillCommonService.getInstance().sourceWF(getView());
        if (sourceWF) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"auditpage"});
        }

        setSummary();
        setBillStatus();
    }

    protected String setSummary() {
        // 获取当前单据的名称
        String billName = WtbsBusinessUtils.getMainEntityDisplayName(this.getView().getFormShowParameter().getFormId());

        return SummaryServiceHelper.showBillDetailSummary(this.getView(), billName);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 记录一下当前单据的状态
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Forms whose entity lacks billstatus write nothing to the cache; the stored value is the
        // status before the operation runs.
        if (dataEntity.containsProperty("billstatus")) {
            String billStatus = dataEntity.getString("billstatus");
            getPageCache().put("billstatus", billStatus);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed operation, or one with no result, leaves the summary as it was.
        if (operationResult != null && operationResult.isSuccess()) {
            setSummary();
        }
    }

    private void setBillStatus() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        boolean containBillStatus = dataEntity.containsProperty("billstatus");
        if (!containBillStatus) {
            return;
        }
        String billStatus = dataEntity.getString("billstatus");
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Example: a bill with status AP opened in EDIT mode has both the view and its show
        // parameter set to AUDIT, so it is shown in audit state rather than as editable.
        if ("AP".equals(billStatus) && view instanceof BillView && formShowParameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
            BillOperationStatus formBillStatus = billShowParameter.getBillStatus();
            // VIEW and other modes are left unchanged.
            if (formBillStatus == BillOperationStatus.ADDNEW || formBillStatus == BillOperationStatus.EDIT) {
                BillView billView = (BillView) this.getView();
                billView.setBillStatus(BillOperationStatus.AUDIT);
                billShowParameter.setBillStatus(BillOperationStatus.AUDIT);
                // Re-caching the show parameter keeps the AUDIT status for later requests on this
                // page; otherwise the cached parameter would still hold the earlier mode.
                view.cacheFormShowParameter();
            }
        }
    }
}
