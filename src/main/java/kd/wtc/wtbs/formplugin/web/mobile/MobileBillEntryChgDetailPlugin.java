/*
 * Fills a mobile table with a bill entry's field-change records when the form binds its data.
 * beforeBindData reads the records for the current view from BillChangeDetailService and, only if
 * there are any, registers a package-data handler on the "mobtableap" table. The handler's
 * handleData builds one template row per record and fills three value columns from it, while
 * getFmtInfo supplies no formatting. The record list is captured by the lambda, so the rows always
 * reflect what was read at binding time.
 */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.MobTableRowBuilder;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;

public final class MobileBillEntryChgDetailPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        List<BillEntryChgDetailVo> changeDetails = BillChangeDetailService.getBillEntryChgDetailVos(this.getView());
        // With a null or empty list no handler is registered at all, so the table is left to the
        // platform's default content.
        if (changeDetails == null || changeDetails.isEmpty()) {
            return;
        }
        MobTable mobTablePubDetail = this.getView().getControl("mobtableap");
        mobTablePubDetail.addMobTablePackageDataHandlerListener(mobTablePackageDataHandlerEvent -> {
            // 设置条目显示的个数
            int showSize = changeDetails.size();
            mobTablePackageDataHandlerEvent.setMobTablePackageDataHandler(new IMobTablePackageDataHandler() {

                @Override
                public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {

                    // 获取移动表格的列
                    List mobTableColumns = mobTablePackageDataHandlerArgs.getMobTableColumns();

                    MobTableHandleResult result = new MobTableHandleResult();
                    // The capacity of 16 is only a sizing hint; the list grows past it when there
                    // are more records.
                    List<MobTableRowData> mobTableRowDataList = new ArrayList<>(16);
                    // Row index equals list index, so three records produce template rows 0, 1 and
                    // 2 in the order the service returned them.
                    for (int index = 0; index < showSize; index++) {
                        BillEntryChgDetailVo changeDetail = changeDetails.get(index);
                        MobTableRowData mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
                        mobTableRowData.setValue("changedfield", changeDetail.getChangedFieldName());
                        mobTableRowData.setValue("aftermodify",changeDetail.getChangedFieldAfterValue());
                        mobTableRowData.setValue("beforedelete",changeDetail.getChangedFieldBeforeValue());
                        mobTableRowDataList.add(mobTableRowData);
                    }
                    result.setMobTableRowDataList(mobTableRowDataList);
                    return result;
                }

                @Override
                public Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {

                    // An empty map means no column formatting information is sent with the rows.
                    return Collections.emptyMap();
                }
            });
        });


    }
}
