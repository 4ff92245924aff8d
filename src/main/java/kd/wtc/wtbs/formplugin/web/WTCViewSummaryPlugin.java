/*
 * Fills a summary form from its custom parameters and shows tag labels for audit status, enable
 * state and history data status. Every single label is hidden first, then the helpers switch on at
 * most one per group. The SummaryLabelType named by "param_tag_type" decides whether the status
 * and enable groups appear at all, while the history data status group is always checked. Because
 * the show helpers only ever turn labels on, they must run after the bulk hide.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.enums.DataEnable;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.enums.SummaryLabelType;

/**
 * 摘要form及列表的元素合并插件
 *
 */
public class WTCViewSummaryPlugin extends HRDataBaseEdit {

    /**
     * Thin wrapper over the model's setValue, used for every summary field filled below.
     */
    protected void setValue(String field, Object value) {
        this.getModel().setValue(field, value);
    }

    @Override
    public void beforeBindData(EventObject evt) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 获取摘要数据
        setValue("name", formShowParameter.getCustomParam("name"));
        setValue("creator", formShowParameter.getCustomParam("creator"));
        setValue("createdate", formShowParameter.getCustomParam("createdate"));

        // 获取摘要标签
        String tagTypeName = (String)formShowParameter.getCustomParam("param_tag_type");

        // Bulk reset so that each group ends with at most one visible label; lab_datastatus_-1 and
        // lab_datastatus_2 are hidden here but never shown again by this class.
        WTCHisService.hide(getView(),
            new String[] {"lab_datastatus_-3", "lab_datastatus_-2", "lab_datastatus_-1",
                "lab_datastatus_0", "lab_datastatus_1", "lab_datastatus_2", "lab_status_0",
                "lab_status_1", "lab_status_2", "lab_enable_0", "lab_enable_1"});

        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException when "param_tag_type" is missing.
        SummaryLabelType summaryLabelType = SummaryLabelType.valueOf(tagTypeName);
        if (summaryLabelType.isShowStatusLabel()) {
            showStatusLabel();
        } else {
            // Hides the whole status group container rather than the single labels, which are
            // already hidden.
            this.getView().setVisible(false, new String[] {"lab_status"});
        }

        if (summaryLabelType.isShowEnableLabel()) {
            showEnableLabel();
        } else {
            this.getView().setVisible(false, new String[] {"lab_enable"});
        }
        // Runs for every label type, independent of the two flags above.
        showDataStatusLabel(this.getView());
    }

    /*
     * 显示历史数据状态标签
     * 无数据状态或暂存且未审核时隐藏整个标签
     * */
    private void showDataStatusLabel(IFormView view) {
        // Reads from getView() although a view is passed in; both refer to the same form here.
        FormShowParameter parameter = getView().getFormShowParameter();
        String hisDataStatusCode = (String)parameter.getCustomParam("datastatus");
        String status = (String)parameter.getCustomParam("status");

        //利用历史数据状态判断
        if (!HRStringUtils.isEmpty(hisDataStatusCode) && (!"-3".equals(hisDataStatusCode) || "C".equals(status))) {
            HisDataStatus hisDataStatus = HisDataStatus.from(hisDataStatusCode);
            // Status values without a case leave every single label hidden while the group
            // container stays visible.
            switch (hisDataStatus) {
                case SCHEDULE_EFFECTIVE:
                    WTCHisService.show(getView(), new String[] {"lab_datastatus_0"});
                    break;
                case EFFECTIVE:
                    WTCHisService.show(getView(), new String[] {"lab_datastatus_1"});
                    break;
                case DELETE:
                    WTCHisService.show(getView(), new String[] {"lab_datastatus_-2"});
                    break;
                case SAVE:
                    WTCHisService.show(getView(), new String[] {"lab_datastatus_-3"});
                    break;
                default:
                    break;
            }
        }
        else {
            view.setVisible(false, "lab_datastatus");
        }
    }

    /**
     * Codes that DataEnable.from maps to neither ENABLED nor DISABLED leave both enable labels
     * hidden.
     */
    private void showEnableLabel() {
        String enableCode = (String)this.getView().getFormShowParameter().getCustomParam("enable");
        DataEnable dataEnable = DataEnable.from(enableCode);
        switch (dataEnable) {
            case ENABLED:
                WTCHisService.show(getView(), new String[] {"lab_enable_1"});
                break;
            case DISABLED:
                WTCHisService.show(getView(), new String[] {"lab_enable_0"});
                break;
            default:
                break;
        }
    }

    /**
     * Codes that DataStatus.from maps to none of SAVE, SUBMIT or AUDIT leave all three status
     * labels hidden.
     */
    private void showStatusLabel() {
        String statusCode = (String)this.getView().getFormShowParameter().getCustomParam("status");
        DataStatus status = DataStatus.from(statusCode);
        switch (status) {
            case SAVE:
                WTCHisService.show(getView(), new String[] {"lab_status_0"});
                break;
            case SUBMIT:
                WTCHisService.show(getView(), new String[] {"lab_status_1"});
                break;
            case AUDIT:
                WTCHisService.show(getView(), new String[] {"lab_status_2"});
                break;
            default:
                break;
        }
    }
}
