/*
 * Reacts to edits on a mobile bill form. When the attendance-file field changes on an editable
 * form and applytyperadio is false, it loads that file's information and fills the org field with
 * the owning organization's boid. Every property change is ignored when the form is opened in view
 * status.
 */
package kd.wtc.wtbs.formplugin.web.bill;

import java.util.Collections;
import java.util.List;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

/**
 * @Description 移动编辑页面
 */
public final class MobBillEditCommonPlugin extends AbstractMobBillPlugIn {

    /**
     * Reads the status from the form's show parameters, so it reflects how the page was opened
     * rather than any later state.
     */
    private boolean notViewStatus() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        return OperationStatus.VIEW != formStatus;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // In view status the method returns before calling super, so no property-change handling
        // runs at all.
        if (!notViewStatus()) {
            return;
        }
        super.propertyChanged(e);
        String changedFieldName = e.getProperty().getName();
        switch (changedFieldName) {
            case "attfile":
                attFileChangedHandle();
                break;
            default:
                break;
        }
    }

    /**
     * 考勤档案字段变化，事件处理。
     * 选择考勤档案后，将考勤组织带出，便于取取数范围
     */
    private void attFileChangedHandle() {
        // When applytyperadio is true the org is left as it is; the lookup runs only for the false
        // case.
        boolean applyTypeRadio =
                this.getView().getModel().getDataEntity(true).getBoolean("applytyperadio");
        if (!applyTypeRadio) {
            DynamicObject attFile =
                    this.getModel().getDataEntity(true).getDynamicObject("attfile");
            if (attFile != null) {
                List<AttFileInfo> attFileInfoList =
                        WTCAttFileService.queryAttFileInfoByIds(Collections.singletonList((Long) attFile.getPkValue()));
                AttFileInfo attFileInfo = CollectionUtils.isEmpty(attFileInfoList) ? null : attFileInfoList.get(0);
                // The org is set only when the lookup returned a record and the entity actually
                // has an org property.
                if (attFileInfo != null && this.getModel().getDataEntity().containsProperty("org")) {
                    AttFileAuthBase org = attFileInfo.getAttFile().getOrg();
                    // The org value is written between beginInit and endInit rather than as an
                    // ordinary edit.
                    this.getModel().beginInit();
                    this.getModel().setValue("org", org.getBoid());
                    this.getModel().endInit();
                }

            }
        }

    }
}
