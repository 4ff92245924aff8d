/*
 * Changes how a list opens a record from a hyperlink cell. Outside lookup mode the default open is
 * cancelled, and the record's bill form is shown in a new main tab in view status.
 */
package kd.wtc.wtbs.formplugin.web.pluginmgt;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 插件管理
 **/

public final class PluginManagementListPlugin extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        // In lookup mode the default hyperlink handling from super stays in place.
        if (!parameter.isLookUp()) {
            //如果不是点选时，单击列表单元格超链接时，拦截打开默认列表单元格，改成以新视图页面的形式打开
            args.setCancel(true);
            //获取超链接单元格的主键值
            Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(parameter.getBillFormId());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(primaryKeyValue);
            // The page id joins the list page id, the bill form id and the primary key, e.g. list
            // page P, form F and key 42 give PF42, so each record gets its own page id.
            showParameter.setPageId(this.getView().getPageId() + parameter.getBillFormId() + primaryKeyValue);
            showParameter.setCloseCallBack(new CloseCallBack(this, ""));
            this.getView().showForm(showParameter);
        }
    }

}
