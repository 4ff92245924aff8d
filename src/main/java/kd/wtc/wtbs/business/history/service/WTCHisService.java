package kd.wtc.wtbs.business.history.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;
import kd.wtc.wtbs.common.enums.SummaryLabelType;

/**
 * 历史模型服务
 */
public final class WTCHisService {

    /**
     * The summary form of a history record.
     */
    private static final String HIS_SUMMARY_FORM = "wtbs_wtcviewsummaryplugin";

    private WTCHisService() {
    }

    /**
     * Whether the record is locked for editing: the form is open in view status.
     */
    public static boolean isLock(IFormView view) {
        return OperationStatus.VIEW == view.getFormShowParameter().getStatus();
    }

    /**
     * Shows the controls.
     */
    public static void show(IFormView view, String[] keys) {
        view.setVisible(Boolean.TRUE, keys);
    }

    /**
     * Hides the controls.
     */
    public static void hide(IFormView view, String[] keys) {
        view.setVisible(Boolean.FALSE, keys);
    }

    /**
     * The history page a form is, from the "hisPage" custom parameter (a HisPageEnum name);
     * NOT_HIS_PAGE without one.
     */
    public static HisPageEnum getHisPage(FormShowParameter parameter) {
        Object hisPage = parameter.getCustomParam("hisPage");
        return hisPage == null ? HisPageEnum.NOT_HIS_PAGE : HisPageEnum.valueOf(hisPage.toString());
    }

    /**
     * A custom parameter as a long (a number or its text); 0 when it is missing.
     */
    public static long getLongFromShowParameter(FormShowParameter parameter, String key) {
        Object value = parameter.getCustomParam(key);
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    /**
     * Shows the record's summary (name, creator, create date, audit status, enable state, history
     * data status) and keeps its page id in the page cache under "summaryPageId". The status and
     * enable groups appear when the record has those fields.
     */
    public static void showSummary(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        boolean hasStatus = data.containsProperty("status");
        boolean hasEnable = data.containsProperty("enable");
        SummaryLabelType type = hasStatus ? (hasEnable ? SummaryLabelType.STATUS_ENABLE : SummaryLabelType.STATUS)
            : (hasEnable ? SummaryLabelType.ENABLE : SummaryLabelType.NONE);
        Map<String, Object> params = new HashMap<>(16);
        params.put("name", data.getString("name"));
        params.put("creator", data.getString("creator.name"));
        params.put("createdate", data.getDate("createtime"));
        params.put("param_tag_type", type.name());
        params.put("status", hasStatus ? data.getString("status") : null);
        params.put("enable", hasEnable ? data.getString("enable") : null);
        params.put("datastatus", data.containsProperty("datastatus") ? data.getString("datastatus") : null);
        view.getPageCache().put("summaryPageId", SummaryServiceHelper.showSummary(view, HIS_SUMMARY_FORM, params));
    }

    /**
     * Gives a bill view the bill status of the record's audit status: submitted, audited, or else
     * the status the form is open in.
     */
    public static void setRealBillStatus(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        if (!(view instanceof IBillView) || !data.containsProperty("status")) {
            return;
        }
        String status = data.getString("status");
        BillOperationStatus billStatus = "B".equals(status) ? BillOperationStatus.SUBMIT
            : "C".equals(status) ? BillOperationStatus.AUDIT
            : BillOperationStatus.valueOf(view.getFormShowParameter().getStatus().name());
        ((IBillView) view).setBillStatus(billStatus);
    }

    /**
     * Sets the bill status again after an operation changed the record.
     */
    public static void updateRealBillStatus(IFormView view) {
        setRealBillStatus(view);
    }
}
