/*
 * Before binding, fetches the entry change details for the current view from
 * BillChangeDetailService and adds one entryentity row per detail, holding the changed field's
 * name and its two values. When the details are null or empty, the entry is left untouched.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;

/**
 * Description: 填充分录变化详情
 *
 */
public final class BillEntryChgDetailPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);

        List<BillEntryChgDetailVo> changeDetails = BillChangeDetailService.getBillEntryChgDetailVos(getView());
        if (changeDetails != null && !changeDetails.isEmpty()) {
            DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
            getModel().batchCreateNewEntryRow("entryentity", changeDetails.size());

            // Row i receives detail i, so exactly as many rows as details must be created before
            // the loop.
            for (int index = 0; index < changeDetails.size(); index++) {
                entryentity.get(index).set("changedfield", changeDetails.get(index).getChangedFieldName());
                entryentity.get(index).set("aftermodify", changeDetails.get(index).getChangedFieldAfterValue());
                entryentity.get(index).set("beforedelete", changeDetails.get(index).getChangedFieldBeforeValue());
            }
        }
    }
}
