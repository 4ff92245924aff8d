/*
 * Shows a confirmation page after a bill is submitted, with three clickable controls leading to
 * the bill detail, the list or home. registerListener adds click listeners for those keys, which
 * click depends on to receive events. afterCreateNewData sets the localized label texts, inserting
 * the "name" custom parameter into the tip, and click dispatches on the clicked control's key to
 * BillContainerService.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.BillContainerService;

public final class MobileSubmitFeedbackPlugin extends AbstractMobFormPlugin {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("toapply");
        this.addClickListeners("returnlist");
        this.addClickListeners("buttontohome");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String applyName = (String) customParams.get("name");
        Label labelSubmitTip = this.getView().getControl("labelsubmittip");
        // The name is inserted at %s, and Locale.ROOT keeps the formatting independent of the
        // user's locale; a missing name is formatted as the text "null".
        labelSubmitTip.setText(String.format(Locale.ROOT,ResManager.loadKDString("你的%s已提交","MobileSubmitFeedbackPlugin_0","wtc-wtbs-formplugin"),applyName));
        Label toApply = this.getView().getControl("toapply");
        toApply.setText(ResManager.loadKDString("查看我的单据详情", "MobileSubmitFeedbackPlugin_1", "wtc-wtbs-formplugin"));
        Label returnList = this.getView().getControl("returnlist");
        returnList.setText(ResManager.loadKDString("查看列表", "MobileSubmitFeedbackPlugin_2", "wtc-wtbs-formplugin"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control, so click events must come from a control for the
        // key lookup to work.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals("toapply", key)) {
            BillContainerService.getInstance().openDetailPageOfView(this.getView());
        } else if (HRStringUtils.equals("buttontohome", key)) {
            // 回首页
            BillContainerService.getInstance().returnHome(this.getView());
        } else if (HRStringUtils.equals("returnlist", key)) {
            // Any other key does nothing.
            BillContainerService.getInstance().returnList(this.getView());
        }
    }
}
