package kd.wtc.wtbs.business.bill.batchbill;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 批量单据统一服务
 */
public final class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    /**
     * The change form of each batch apply form.
     */
    public static final Map<String, String> CHANGE_FORMS = Map.of("wtabm_batchvaapply", "wtabm_batchvaupdate",
        "wtom_batchotapply", "wtom_batchotupdate", "wtam_batchbusitrip", "wtam_batchbusiupdate");

    private BatchBillUnifyService() {
    }

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the batch change button ("bar_change") only on a stored, audited bill that heads its
     * change history and is no invalidated change bill (change type "2").
     */
    public void customBatchBillButton(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        boolean invalidated = bill.getBoolean("ischangebill") && "2".equals(bill.getString("changetype"));
        view.setVisible(bill.getPkValue() != null && view.getFormShowParameter().getStatus() != OperationStatus.ADDNEW
            && "C".equals(bill.getString("billstatus")) && bill.getBoolean("islatestbill") && !invalidated, "bar_change");
    }

    /**
     * Opens a new change bill of the bill on the change form of the form (the form itself when it
     * is a change form), in a new main tab, with the bill's id as the "parent" text.
     */
    public void openAddChangeBill(IFormView view, DynamicObject sourceBill, String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(CHANGE_FORMS.getOrDefault(formId, formId));
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setBillStatus(BillOperationStatus.ADDNEW);
        parameter.setCustomParam("parent", String.valueOf(sourceBill.getPkValue()));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * Opens the change history of a bill: the list of every bill sharing its original bill
     * ("originalid"; the bill itself when it has none) on the change form, or on the list's own
     * bill form when no change form is given; the original bill is listed with its changes when asked.
     */
    public void loadHisBill(IFormView view, DynamicObject bill, String changeFormId, boolean withOriginal) {
        long originalId = bill.getLong("originalid") == 0L ? bill.getLong("id") : bill.getLong("originalid");
        QFilter history = new QFilter("originalid", "=", originalId);
        if (withOriginal) {
            history = new QFilter("id", "=", originalId).or(history);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(changeFormId == null ? ((ListShowParameter) view.getFormShowParameter()).getBillFormId() : changeFormId);
        parameter.setListFilterParameter(new ListFilterParameter(List.of(history), "createtime desc"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
