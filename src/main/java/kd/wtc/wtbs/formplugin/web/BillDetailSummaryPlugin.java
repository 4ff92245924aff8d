/*
 * Fills a bill summary header card from the "showMap" parameter supplied by the opening form. It
 * sets name, creator and create date, delegates the status display to SummaryServiceHelper, labels
 * how the bill was applied for, and shows the QR code only for business trip bills that request
 * it.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;
import kd.wtc.wtbs.common.enums.ShiftEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEntityEnum;
import kd.wtc.wtbs.common.util.third.collect.ImmutableSet;

/**
 * @Description 单据汇总（头部，卡片）
 */
public final class BillDetailSummaryPlugin extends HRDataBaseEdit {
    /**
     * 是否是出差单据
     */
    private boolean isBusiTripBill() {
        // Without a parent view the bill cannot be identified, so it is treated as not a trip
        // bill.
        IFormView parentView = this.getView().getParentViewNoPlugin();
        if (parentView == null) {
            return false;
        }
        String formId = parentView.getFormShowParameter().getFormId();
        // Matches the parent form id against the four trip entity ids: normal, change,
        // self-service and self-service change.
        return ImmutableSet
            .of(BillTypeEntityEnum.TP.getEntityId(), BillTypeEntityEnum.TP.getChangeEntityId(),
                BillTypeEntityEnum.TP.getSelfEntityId(), BillTypeEntityEnum.TP.getSelfChangeEntityId())
            .contains(formId);
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> showMap = (Map<String, Object>) formShowParameter.getCustomParam("showMap");
        // Without showMap the card is left unfilled.
        if (showMap == null) {
            return;
        }
        String billStatus = (String) showMap.get("billstatus");
        String billno = (String) showMap.get("billno");
        // The value is unboxed, so the caller must always supply isselfapply in showMap.
        boolean isselfapply = (Boolean) showMap.get("isselfapply");
        this.getModel().setValue(ShiftEnum.NAME.getValue(), showMap.get(ShiftEnum.NAME.getValue()));
        this.getView().setVisible(Boolean.TRUE, "name");
        String creatorName = (String) showMap.get("creator");
        String createDate = (String) showMap.get("createdate");
        this.getModel().setValue("creator", creatorName);
        this.getView().setVisible(Boolean.TRUE, "creator");
        this.getModel().setValue("createdate", createDate);
        this.getView().setVisible(Boolean.TRUE, "createdate");
        SummaryServiceHelper.updateSummaryBillStatus(this.getView(), billStatus, billno);
        Label lbApplyType = this.getView().getControl("applytype");
        // Self-applied bills hide the label. Otherwise applytype "2" gives the batch application
        // text, and any other value, null included, gives the on-behalf text.
        if (isselfapply) {
            this.getView().setVisible(Boolean.FALSE, "applytype");
        } else {
            String applyType = (String) showMap.get("applytype");
            if ("2".equals(applyType)) {
                lbApplyType.setText(ResManager.loadKDString("批量申请", "BillDetailSummaryPlugin_9", "wtc-wtbs-formplugin", new Object[0]));
            } else {
                lbApplyType.setText(ResManager.loadKDString("代申请", "BillDetailSummaryPlugin_8", "wtc-wtbs-formplugin", new Object[0]));
            }
        }
        // 显示二维码
        final boolean showQrcodeFlag = Boolean.TRUE.equals(showMap.get("showQrcode"));
        // The QR code needs both conditions: a missing or non-Boolean showQrcode counts as false,
        // and so does a parent form outside the trip set.
        final boolean isBusiTrip = isBusiTripBill();
        this.getView().setVisible(showQrcodeFlag && isBusiTrip, new String[]{"qrcode"});
    }
}
