/*
 * Form plugin for history-model business records that adjusts toolbar buttons and a summary view
 * after binding and after operations. afterBindData hides the change, version-info, disable and
 * enable buttons when the "fromlist" parameter is absent; WTCHisNewList sets that parameter on
 * every bill it opens. It then refreshes the summary and the real bill status through
 * WTCHisService, and marks the model unchanged so that updates made while binding don't count as
 * user edits. afterDoOperation reacts only to successful operations listed in
 * WTCCommonConstants.opList.
 */
package kd.wtc.wtbs.formplugin.web.history;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.constants.WTCCommonConstants;

/**
 * @Description 历史模型业务单据表单插件
 */
public class WTCHisNewEdit extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject evt) {

        super.afterBindData(evt);

        Object fromList = getView().getFormShowParameter().getCustomParams().get("fromlist");

        // 非列表页打开时没有此参数
        if (Objects.isNull(fromList)) {
            // 隐藏变更、版本信息、禁用、启用按钮
            getView().setVisible(false, "bar_change", "bar_hisversioninfo", "bar_disable", "bar_enable");
        }

        WTCHisService.showSummary(getView());

        WTCHisService.setRealBillStatus(getView());

        resetBtnState();

        // 表单数据不改变
        getModel().setDataChanged(false);
        getView().setVisible(false, "hisversion");
    }

    /**
     * 重置按钮状态
     */
    private void resetBtnState() {
        // Checking for the property first keeps entities without an issyspreset field from failing
        // on getBoolean.
        if (getModel().getDataEntity().containsProperty("issyspreset")) {
            boolean isSysPreset = getModel().getDataEntity().getBoolean("issyspreset");
            if (!isSysPreset) {
                String status = getModel().getDataEntity().getString("status");
                // Only non-preset records with status "C" get the disable, enable and insert
                // buttons enabled; all other records keep whatever state the earlier steps left.
                if ("C".equals(status)) {
                    getView().setEnable(true, "bar_disable", "bar_enable", "insertdatabtn");
                }
            }
        }
        // Any non-null hisPage parameter, whatever its value, hides save-and-new.
        if (!Objects.isNull(getView().getFormShowParameter().getCustomParam("hisPage"))){
            getView().setVisible(false, "bar_saveandnew");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // A null result, a failed operation or an operation key outside opList leaves the view
        // untouched.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()
                || !WTCCommonConstants.opList.contains(operateKey)) {
            return;
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 历史页面类型
        HisPageEnum hisPage = WTCHisService.getHisPage(formShowParameter);

        if ("change".equals(operateKey)) {
            String summaryPageId = getView().getPageCache().get("summaryPageId");
            getView().setVisible(false, "bar_saveandnew");
            // Without a summary page id in the page cache there is no summary view to adjust.
            if (HRStringUtils.isNotEmpty(summaryPageId)) {
                IFormView summaryView = getView().getViewNoPlugin(summaryPageId);

                if (HisPageEnum.CHANGE_PAGE == hisPage) {
                    // 摘要视图隐藏生效区间
                    summaryView.setVisible(false, "flexpanelap4", "labelap", "startdate");
                    summaryView.updateView("flexpanelap1");
                    // 发送formaction
                    getView().sendFormAction(summaryView);
                }
            }
        } else {
            // 点击功能按钮，摘要数据刷新
            WTCHisService.showSummary(getView());
        }

        // Runs for every accepted operation, including change, so the status shown follows the
        // operation's result.
        WTCHisService.updateRealBillStatus(getView());

        // In effect the "saveed" flag is set only for a save on a revise-version page.
        if (HisPageEnum.NOT_HIS_PAGE != hisPage && operateKey.equals("save")
                && HisPageEnum.REVISE_VERSION_PAGE == hisPage) {
            getView().getPageCache().put("saveed", "true");
        }

    }
}
