/*
 * Confirmation dialog for changing calendar generation rules. When opened with the marker under
 * "confirmsync", beforeBindData rebuilds the button and three labels with localized
 * change-confirmation text. After the "confirmsync" operation succeeds, the dialog returns
 * "confirmsync" to its parent and closes itself.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 日历生成规则变更确认页面插件
 *
 */
public final class WorkSyncConfirmEdit extends HRDataBaseEdit {

    /**
     * Marker the opener must place under the "confirmsync" custom parameter to switch the page to
     * change-confirmation wording.
     */
    private static final String PAGE_CALL_BACK_FROM_CHANGEMODAL = "PAGE_CALL_BACK_FROM_CHANGEMODAL";
    /**
     * Serves as the custom-parameter key, the button and operation key, and the value returned to
     * the parent.
     */
    private static final String OPERATE_CONFIRM = "confirmsync";

    @Override
    public void beforeBindData(EventObject env) {
        super.beforeBindData(env);
        Map<String, Object> cusMap = this.getView().getFormShowParameter().getCustomParams();
        // Without custom parameters the designed captions stay unchanged.
        if (CollectionUtils.isEmpty(cusMap)) {
            return;
        }
        if (PAGE_CALL_BACK_FROM_CHANGEMODAL.equals(cusMap.get(OPERATE_CONFIRM))) {
            // Key and operation key are both "confirmsync", so clicking the rebuilt button runs
            // the operation afterDoOperation waits for.
            ButtonAp buttonAp = new ButtonAp();
            buttonAp.setKey(OPERATE_CONFIRM);
            buttonAp.setOperationKey(OPERATE_CONFIRM);
            buttonAp.setName(
                new LocaleString(ResManager.loadKDString("确认变更", "WorkSyncConfirmEdit_0", "wtc-wtbs-formplugin")));
            this.getView().updateControlMetadata(OPERATE_CONFIRM, buttonAp.createControl());

            // Each label replaces the control with the same key, so these keys must match controls
            // on the form layout.
            LabelAp confirmAp = new LabelAp();
            confirmAp.setKey("labelap2");
            confirmAp.setName(new LocaleString(ResManager.loadKDString("变更确认", "WorkSyncConfirmEdit_1", "wtc-wtbs-formplugin")));
            this.getView().updateControlMetadata("labelap2", confirmAp.createControl());
            LabelAp text = new LabelAp();
            text.setKey("labelap");
            text.setName(new LocaleString(
                ResManager.loadKDString("变更后已选的日历生成规则将替换当前工作日程", "WorkSyncConfirmEdit_2", "wtc-wtbs-formplugin")));
            this.getView().updateControlMetadata("labelap", text.createControl());
            LabelAp textLine = new LabelAp();
            textLine.setKey("labelap1");
            textLine.setName(
                new LocaleString(ResManager.loadKDString("是否继续变更表中的日历生成规则？", "WorkSyncConfirmEdit_3", "wtc-wtbs-formplugin")));
            this.getView().updateControlMetadata("labelap1", textLine.createControl());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only a successful run closes the dialog; a failed operation keeps it open for another
        // attempt.
        if (HRStringUtils.equals(OPERATE_CONFIRM, operateKey) && afterDoOperationEventArgs.getOperationResult()
            .isSuccess()) {
            // The parent receives the plain string "confirmsync" and tells this result apart by
            // it; the return is sent before the view closes.
            this.getView().returnDataToParent(OPERATE_CONFIRM);
            this.getView().close();
        }
    }
}
