/*
 * Sets how the list opens a bill. An existing row opens in view mode with the form's view caption
 * built from the selected row's name. A new bill gets the add-new caption with an empty name and
 * keeps its status.
 */
package kd.wtc.wtbs.formplugin.web;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;

/**
 * 列表基类
 */
public class WTCBaseCommonList extends HRDataBaseList {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        BillShowParameter parameter = event.getParameter();
        ListView source = (ListView) event.getSource();
        // A non-empty pk id marks an existing bill. The name comes from the current selected row
        // and is captured for the caption supplier.
        if (!HRObjectUtils.isEmpty(parameter.getPkId())) {
            ListSelectedRow currentSelectedRowInfo = source.getCurrentSelectedRowInfo();
            String name = currentSelectedRowInfo.getName();
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setCaption(WtbsBusinessUtils.getFormCaption(source.getBillFormId(), OperationStatus.VIEW,
                () -> name));
        } else {
            parameter.setCaption(WtbsBusinessUtils.getFormCaption(source.getBillFormId(), OperationStatus.ADDNEW,
                () -> ""));
        }
    }

}
