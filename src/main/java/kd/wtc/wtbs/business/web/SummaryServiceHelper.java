package kd.wtc.wtbs.business.web;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.wtc.wtbs.common.enums.SummaryLabelType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 摘要服务：在表单的摘要面板中显示摘要
 */
public final class SummaryServiceHelper {

    /**
     * The container of a form that holds its summary.
     */
    private static final String SUMMARY_PANEL = "summarypanel";

    /**
     * The summary card of a bill.
     */
    private static final String BILL_SUMMARY_FORM = "wtbs_billdetailsummaryplugin";

    /**
     * The summary of a record that has no status yet.
     */
    private static final String ADD_SUMMARY_FORM = "wtbs_wtcviewsummaryplugin";

    private SummaryServiceHelper() {
    }

    /**
     * Shows a summary form in the view's summary panel, in place of the one shown there before;
     * returns its page id.
     */
    public static String showSummary(IFormView view, String formId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(SUMMARY_PANEL);
        parameter.setPageId(view.getPageId() + SUMMARY_PANEL);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * Shows the bill's summary card: the given name, creator, create date, bill status and number,
     * how it was applied for, and whether it asks for a QR code ("showQrcode" of the bill's
     * parameters). Returns the card's page id.
     */
    public static String showBillDetailSummary(IFormView view, String name) {
        DynamicObject bill = view.getModel().getDataEntity();
        Map<String, Object> showMap = new HashMap<>(16);
        showMap.put("name", name);
        showMap.put("creator", bill.getString("creator.name"));
        showMap.put("createdate", WTCDateUtils.date2Str(bill.getDate("createtime"), "yyyy-MM-dd HH:mm"));
        showMap.put("billstatus", bill.getString("billstatus"));
        showMap.put("billno", bill.getString("billno"));
        showMap.put("isselfapply", bill.containsProperty("isselfapply") && bill.getBoolean("isselfapply"));
        showMap.put("applytype", bill.getString("applytype"));
        showMap.put("showQrcode", Boolean.TRUE.equals(view.getFormShowParameter().getCustomParam("showQrcode")));
        Map<String, Object> params = new HashMap<>(1);
        params.put("showMap", showMap);
        return showSummary(view, BILL_SUMMARY_FORM, params);
    }

    /**
     * Shows the summary of a new record: its name, the current user as creator and today as create
     * date, with no status labels.
     */
    public static void showAddSummary(IFormView view, String name) {
        Map<String, Object> params = new HashMap<>(8);
        params.put("name", name);
        params.put("creator", RequestContext.get().getUserName());
        params.put("createdate", new Date());
        params.put("param_tag_type", SummaryLabelType.NONE.name());
        showSummary(view, ADD_SUMMARY_FORM, params);
    }

    /**
     * Shows the bill status and bill number on a bill's summary card.
     */
    public static void updateSummaryBillStatus(IFormView summaryView, String billStatus, String billno) {
        summaryView.getModel().setValue("billstatus", billStatus);
        summaryView.getModel().setValue("billno", billno);
    }
}
